/*
 * Abstract, so it cannot be instantiated; MoveProcessor's create branch expects null for it.
 */
package com.quavoto.test;

import com.quavoto.com.process.process.AbstractProcessor;

public abstract class BrokenProcessor extends AbstractProcessor {
}
