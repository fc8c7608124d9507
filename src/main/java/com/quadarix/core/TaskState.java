/*
 * The two states a WorkTask can be set to: running and done.
 */
package com.quadarix.core;

enum TaskState {
    EXECUTING,
    FINISHED
}
