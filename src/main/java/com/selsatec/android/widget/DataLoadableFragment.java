/*
 * Builds a fragment's view from a shared frame holding two ViewStubs, filling one with a loading
 * layout and the other with a subclass's content layout. The content starts hidden, and
 * showContent later swaps it in for the loading view.
 */
package com.selsatec.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvovan.rainbowchat.R;

public abstract class DataLoadableFragment extends BaseFragment
{
	protected View loadingView = null;
	protected View contentView = null;

	protected int getLoadingLayoutResId()
	{
		return R.layout.common_fragment_loading_progress;
	}

	protected abstract int getContentLayoutResId();

	@Override
	protected View createContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup)
	{
		View baseLayout = layoutInflater.inflate(R.layout.common_fragment_loading_layout ,viewGroup ,false);

		ViewStub loadingViewStub = baseLayout.findViewById(R.id.loadingViewStub);
		ViewStub contentViewStub = baseLayout.findViewById(R.id.contentViewStub);

		// The layout must be set before inflate, and a ViewStub inflates only once, so each call
		// needs a freshly inflated frame.
		loadingViewStub.setLayoutResource(getLoadingLayoutResId());
		loadingView = loadingViewStub.inflate();

		contentViewStub.setLayoutResource(getContentLayoutResId());
		contentView = contentViewStub.inflate();

		// 内容在加载完成前先隐藏
		contentView.setVisibility(View.GONE);

		return baseLayout;
	}

	protected void showContent()
	{
		// Already visible means already swapped, so repeat calls do nothing; both views must have
		// been set by createContentView first.
		if(contentView.getVisibility() == View.VISIBLE)
			return;

		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}
}
