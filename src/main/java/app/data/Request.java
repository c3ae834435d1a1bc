/*
 * A queued work item with identity, type, priority, URI, key and timestamp.
 */
package app.data;

public interface Request {
    void apply(Object input, int id, int param);
    String getKey();
    int getPriority();
    int getId();
    int getType();
    String getUri();
    void setTimestamp(long time);
}
