/*
 * A loaded sound that can be attached to any source by id.
 */
package com.codedisaster.rt.audio;

public interface Sample extends AudioResource {

	void bind(int source);

	String getResourceName();

}
