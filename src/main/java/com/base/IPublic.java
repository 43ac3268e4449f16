package com.base;

/**
 * Marks the SDK classes that games call.
 */
public interface IPublic {
}
