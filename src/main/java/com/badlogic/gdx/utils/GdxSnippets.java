/*
 * Holds one shared SLF4J logger named GdxSnippets.
 */
package com.badlogic.gdx.utils;

import org.slf4j.LoggerFactory;

public class GdxSnippets {
    public static final org.slf4j.Logger log = LoggerFactory.getLogger("GdxSnippets");
}
