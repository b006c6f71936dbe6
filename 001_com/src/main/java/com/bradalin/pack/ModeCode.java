package com.bradalin.pack;

public class ModeCode {
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	
	private int mode;
	
	private ModeCode(int mode) {
		this.mode = mode;
	}
	
	public static ModeCode ofThree() {
		return new ModeCode(MODE_THREE);
	} 
	
	public static ModeCode ofTwo() {
		return new ModeCode(MODE_TWO);
	}

	public int getMode() {
		return mode;
	}
}
