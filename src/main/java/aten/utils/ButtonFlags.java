package aten.utils;

/**
 * 用于装载标志的函数接口
 * 
 */
public interface ButtonFlags {
	// 表示后16位存在
	public static final int FLAG_MASK = 0x10000;

}
