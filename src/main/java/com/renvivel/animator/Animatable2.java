/*
 * Contract for chained animation builders: set view and pattern, prepare, then start.
 */
package com.renvivel.animator;

import android.view.View;

public interface Animatable2<T> {

	/**
	 * @return 返回Builder
	 */
	 T configurePattern(AnimatorPattern pattern);

	/**
	 * 清空监听方法
	 */
	void clearListener();

	T prepare();

	void start();

	/**
	 * 设置view
	 */
	AnimatorBuilder setView(View view);
}
