/*
 * The callback a WorkTask is given to report that its work started.
 */
package com.quadarix.core;

interface TaskStartCallback {
    void onStart();
}
