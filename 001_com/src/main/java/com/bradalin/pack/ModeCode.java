/*
 * Wraps one of two mode values, show-ball (2) or release-ball (3), and can only be created through
 * the two factories because the constructor is private.
 */
package com.bradalin.pack;

public class ModeCode {
	public static final int MODE_SHOW_BALL = 2;
	public static final int MODE_RELEASE_BALL = 3;
	
	private int mode;
	
	private ModeCode(int mode) {
		this.mode = mode;
	}
	
	public static ModeCode ofReleaseBall() {
		return new ModeCode(MODE_RELEASE_BALL);
	} 
	
	public static ModeCode ofShowBall() {
		return new ModeCode(MODE_SHOW_BALL);
	}

	public int getMode() {
		return mode;
	}
}
