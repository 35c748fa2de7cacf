/*
 * Probes twelve fixed hosts over HTTPS in parallel and points the shared ServerUrls at the first
 * one that answers. doInBackground gives each host its own pooled thread and waits on a one-count
 * latch for at most 1400 ms. It then stops the pool and runs onFinished whether or not any host
 * won. The win is claimed through AppContext.domainResolved, so only one probe, across everything
 * sharing that flag, rewrites the addresses.
 */
package app.remote;

import android.os.AsyncTask;

import com.renvovan.rainbowchat.ServerUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.AppLog;
import app.util.HttpUtil;
import app.AppContext;

/**
 * 并发探测候选域名，采用第一个可访问的域名作为服务器地址，
 * 最多等待1400ms后执行回调。
 */
public class DomainProbeTask extends AsyncTask<String, Void, String> {

    private Runnable onFinished;

    public DomainProbeTask(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    private static void probeDomain(String urlStr, String domain, CountDownLatch latch) {
        try {
            boolean result = HttpUtil.isUrlReachableWithTimeout(urlStr, 1);
            if (result) {
                // compareAndSet lets only the first reachable host win; if the flag is already
                // true when the task starts, no probe counts down and the await below runs the
                // full 1400 ms.
                if(AppContext.domainResolved.compareAndSet(false, true)){
                    //只采用第一个可用的域名，防止后续可用的域名覆盖
                    AppLog.logVerbose("FFFF", "当前可用的im域名---：" + domain);
                    
                    ServerUrls.webBaseUrl = urlStr + "/";
                    ServerUrls.imHost = "im." + domain;
                    latch.countDown();
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
    }

    @Override
    protected String doInBackground(String... params) {
        List<String> nameList = new ArrayList<>();

        nameList.add("server1.example");
        nameList.add("server2.example");
        nameList.add("server3.example");
        nameList.add("server4.example");

        nameList.add("server5.example");
        nameList.add("server6.example");
        nameList.add("server7.example");
        nameList.add("server8.example");
        nameList.add("server9.example");

        nameList.add("server10.example");
        nameList.add("server11.example");
        nameList.add("server12.example");

        // Pool size equals the list size, so all probes start at once instead of queuing.
        ExecutorService executor = Executors.newFixedThreadPool(nameList.size());
        CountDownLatch latch = new CountDownLatch(1);

        for (int i = 0; i < nameList.size(); i++) {
            final String name = nameList.get(i);
            String urlStr = "https://" + nameList.get(i);
            AppLog.logVerbose("FFFF", "isNetWorkAvailableOfGet---：" + urlStr);
            executor.submit(() -> probeDomain(urlStr, name, latch));
        }

        try {
            latch.await(1400, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // shutdownNow interrupts probes still running after the winner or the timeout.
        executor.shutdownNow();

        // Runs on the background thread, not the UI thread, once the wait ends, whether a host was
        // found or not.
        if (onFinished != null) {
            onFinished.run();
        }

        return null;
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }
    
}
