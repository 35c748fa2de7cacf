/*
 * Binder client for a remote ID query service. Stub.asInterface uses the local implementation when
 * the binder answers queryLocalInterface with one for this descriptor; otherwise it wraps the
 * binder in Proxy. Proxy.queryIds writes the interface token and three strings, makes transaction
 * 1 and reads one string back.
 */
package openid.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenId extends IInterface {

    public static abstract class Stub extends Binder implements IOpenId {
        public static IOpenId asInterface(IBinder binder) {
            IInterface localInterface;
            if (binder == null) {
                return null;
            }
            localInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            // The instanceof check ensures a local object is cast only if it really implements
            // IOpenId; anything else is wrapped in a Proxy.
            return (localInterface == null || !(localInterface instanceof IOpenId)) ? new Proxy(binder) : (IOpenId) localInterface;
        }

        public static class Proxy implements IOpenId {
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String queryIds(String pkg, String appId, String authKey) {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side checks, so the same
                    // string is used here and in asInterface.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(pkg);
                    data.writeString(appId);
                    data.writeString(authKey);
                    // Flags 0 makes this a blocking call that waits for the reply parcel to be
                    // filled.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an exception reported by the remote side before the
                    // result string is read.
                    reply.readException();
                    result = reply.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A failed transaction returns an empty string instead of throwing.
                    result = "";
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool on success
                    // and on failure.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

}
