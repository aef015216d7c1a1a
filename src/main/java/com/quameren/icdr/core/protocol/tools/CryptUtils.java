/*
 * XORs every byte with one fixed seed, in place; applying it twice restores the input, so decrypt
 * just calls ecrypt.
 */
package com.quameren.icdr.core.protocol.tools;

public class CryptUtils {
	/** 异或的种子，不能为0！！！ */
	private static final byte ENCODE_SEED = (byte) 0x6e;

	public static byte[] decrypt(byte[] input) {
		 return ecrypt(input);
	}

	/**
	 * 对每个字节做异或，原地修改并返回同一数组
	 */
	public static byte[] ecrypt(byte[] input) {
		 // Null and empty arrays are returned as given.
		 if(input != null && input.length != 0) {
	            int length = input.length;

	            for(int i = 0; i < length; ++i) {
	                input[i] ^= ENCODE_SEED;
	            }
	        }

	        return input;
	}
}
