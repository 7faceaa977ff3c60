// Stand-in for Fast Android Networking's request priority (com.androidnetworking.common.Priority); it sets the priority
// of the thread the request runs on.
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only two of the library's four priorities; LOW and HIGH are missing.
     */
    MEDIUM(Thread.NORM_PRIORITY), IMMEDIATE(Thread.MAX_PRIORITY);

    public final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
