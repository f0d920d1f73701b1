/*
 * Pairs an enter and an exit animation resource id for overridePendingTransition; 0 means none.
 */
package com.rallevia.wifihotspot2.util;

//窗体过渡动画参数
class AnimateParameter{
	public int enterAnimation = 0;
	public int exitAnimation = 0;
	public AnimateParameter(int fromAnimation, int toAnimation){
		this.enterAnimation = fromAnimation;
		this.exitAnimation = toAnimation;
	}
}
