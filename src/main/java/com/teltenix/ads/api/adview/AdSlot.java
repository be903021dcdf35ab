/*
 * Holds one ad slot's placement and status: x/y offsets, size type and display mode set at
 * construction, plus enabled, visible and finished flags, integer state and phase, and the
 * attached ConnerAdsLoader. Every field is public and can also be reached through getters and
 * setters. setState and setPhase return the slot so calls can be chained, e.g.
 * slot.setState(1).setPhase(1) makes isStateOne and isPhaseOne both true.
 */
package com.teltenix.ads.api.adview;

import com.teltenix.ads.api.loader.ConnerAdsLoader;

public class AdSlot {

	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;
	public static final int MODE_FOURTH = 3;
	public ConnerAdsLoader adInfo;

	public boolean finished;
	public int phase;
	public boolean enabled; //是否可用
	public boolean visible; //是否显示
	public int state;
	public int mode; //展示模式
	public int offsetX; //x轴偏移量
	public int offsetY; //y轴偏移量
	public int sizeType;
	
	/**
	 * A new slot starts disabled but visible and unfinished, with state and phase 0 and no loader
	 * until setAdInfo is called.
	 */
	public AdSlot(int offsetX,int offsetY,int sizeType,int mode){
		this.offsetX=offsetX;
		this.offsetY=offsetY;
		this.sizeType=sizeType;
		this.mode=mode;
		this.finished = false;
		this.state=0;
		this.phase=0;
		this.enabled=false;
		this.visible=true;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * True only when mode is MODE_SECOND, whose value is 1.
	 */
	public boolean isTypeOne(){
		return mode == MODE_SECOND;
	}
	
	public boolean isStateOne(){
		return state == 1;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getSizeType() {
		return sizeType;
	}

	public boolean isPhaseOne(){
		return phase==1;
	}

	public ConnerAdsLoader getAdInfo() {
		return adInfo;
	}

	public AdSlot setState(int state) {
		this.state = state;
		return this;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setSizeType(int sizeType) {
		this.sizeType = sizeType;
	}

	public AdSlot setPhase(int phase) {
		this.phase = phase;
		return this;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setAdInfo(ConnerAdsLoader adInfo) {
		this.adInfo = adInfo;
	}

}
