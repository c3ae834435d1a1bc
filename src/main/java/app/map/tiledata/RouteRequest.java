package app.map.tiledata;

import app.data.NetSession;
import app.util.AnimationGuard;

import java.util.Vector;

public class RouteRequest extends MapRequest {
    public boolean reverse;
    public boolean cancelled;
    public int routeType = -1;
    public int routeOption = -1;

    @Override // app.map.tiledata.MapRequest, app.data.Request
    public void apply(Object obj, int arg1, int what) {
        if (AnimationGuard.isValid(obj)) {
            Vector vector = (Vector) obj;
            // Walks sessions from the last index down. Unless the request is cancelled or reverse,
            // it stops at the first session that passes applyFilter; otherwise every passing
            // session is visited.
            for (int i = vector.size() - 1; i >= 0; i--) {
                NetSession netSession = (NetSession) vector.get(i);
                if (netSession.request != null && applyFilter(netSession)) {
                    if (!this.cancelled && !this.reverse) {
                        return;
                    }
                }
            }
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void setRouteType(int type, boolean reverse) {
        this.routeType = type;
        this.reverse = reverse;
    }

    /**
     * Marks the session cancelled when this request is cancelled, when the request id equals
     * routeType, or when the request type equals routeOption. A value of -1 disables that match. A
     * session that is already cancelled stays so.
     */
    public final boolean applyFilter(NetSession session) {
        if (this.cancelled) {
            session.cancelled = true;
        }
        if (this.routeType != -1 && session.request.getId() == this.routeType) {
            session.cancelled = true;
        }
        if (this.routeOption != -1 && session.request.getType() == this.routeOption) {
            session.cancelled = true;
        }
        return session.cancelled;
    }

    public void setRouteOption(int option, boolean reverse) {
        this.routeOption = option;
        this.reverse = reverse;
    }
}
