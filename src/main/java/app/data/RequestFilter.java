/*
 * Returning false moves an item from dataQueue on to the network queue.
 */
package app.data;

public interface RequestFilter {
    boolean accept(Object input, DataManager source);
}
