/*
 * Interface for turning raw input into a typed object chosen by the caller.
 */
package com.calsalio.xml.protocol.coder.decode.inter;

public interface Decoder {

	public <T> T decode(Object bytes) throws Exception;

}
