package com.norlavik.pipeline;

import com.norlavik.events.Timestamped;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The wire side of a DataSource: the samples a new connection gets first, and the form in which
 * each sample goes out.
 */
public interface SampleProvider {
	Iterable<? extends Timestamped> samples();

	/**
	 * Writes the sample to the stream if this provider has a wire form for it; false skips it.
	 */
	boolean canWrite(Timestamped sample, OutputStream out) throws IOException;
}
