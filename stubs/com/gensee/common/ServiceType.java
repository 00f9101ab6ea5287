// Stand-in for ServiceType of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.common;

/** The kind of Gensee room: a webcast or a training room. */
public enum ServiceType {
    WEBCAST, TRAINING
}
