/*
 * Integer job priority levels; higher values run sooner in the queue.
 */
package net.ralvavan.noe.job;

public class Priority {
    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;
}
