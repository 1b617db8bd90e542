package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps the Error element that the feed sends in place of data, e.g.
 * {@code <Error shouldRetry="false">Agency parameter "a=x" is not valid.</Error>}.
 */
@SuppressWarnings("unused")
@Root(name = "Error", strict = false)
public class Error {

    @Attribute(required = false)
    private boolean shouldRetry;

    @Text(required = false)
    private String text = "";

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    /**
     * The text without the line breaks that surround it in the feed.
     */
    public String getText() {
        return text == null ? "" : text.trim();
    }
}
