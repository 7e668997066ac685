/*
 * Declares a package-private enum with exactly two constants, usable only inside this package.
 */
package com.velvavik.dmt;

enum TASKS {
    SEND,
    RECEIVE
}
