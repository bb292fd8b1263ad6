package com.raldevik.util.soa.types;

/**
 * The request or response of a call that carries no data.
 */
public interface IEmpty {
}
