package com.androidnetworking.common;

/** Stand-in for the networking library's Priority: accepted and ignored. */
public enum Priority {
    HIGH
}
