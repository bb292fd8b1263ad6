package com.raldevik.util.soa.types.impl;

import com.raldevik.util.soa.types.IEmpty;

/**
 * The request or response of a call that carries no data.
 */
public class Empty implements IEmpty {
}
