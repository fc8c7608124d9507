/*
 * The callback a WorkTask is given to report that its work ended.
 */
package com.quadarix.core;

interface TaskEndCallback {
    void onEnd();
}
