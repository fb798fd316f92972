/*
 * Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat), which no registry serves.
 * An analytics service is not rebuilt: this only names the send strategy the app passes in.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	SET_TIME_INTERVAL
}
