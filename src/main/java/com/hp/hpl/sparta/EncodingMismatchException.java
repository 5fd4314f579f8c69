package com.hp.hpl.sparta;

/**
 * Raised if an encoding declaration in a document, in some representable form, does not match.
 */
@SuppressWarnings ({ "unused", "serializable" })
public class EncodingMismatchException extends ParseException
{
	public String declaredEncoding_;

	/**
	 * Constructs a new instance.
	 */
	public EncodingMismatchException(String systemId, String declaredEncoding,
			String expectedEncoding)
	{
		// The position argument is the last character of declaredEncoding, so the encoding must
		// not be empty.
		super(systemId, 0, declaredEncoding.charAt(declaredEncoding.length() - 1),
				declaredEncoding, "encoding '" + declaredEncoding + "' declared instead of of "
						+ expectedEncoding + " as expected");
		declaredEncoding_ = declaredEncoding;
	}

	/**
	 * pinyin4j's ParseByteStream reads it to parse the document again in the declared encoding.
	 */
	String getDeclaredEncoding()
	{
		return declaredEncoding_;
	}


}
