/*
 * Checked exception that AES.decrypt throws for non-hex text, partial blocks and bad padding.
 */
package kr.co.renvifen.util.symmetric.codec;

/**
 * Thrown when a text cannot be decoded or deciphered.
 */
public class DecoderException extends Exception {

	public DecoderException(String message) {
		super(message);
	}
}
