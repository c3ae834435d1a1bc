/*
 * Turns a stream of MotionEvents into three signals: a long press posted on the Handler 1500 ms
 * after the down time, a drag flag for moves, and a single-tap flag for short, isolated touches.
 * onTouchEvent updates the shared state and schedules or cancels longPressRunnable. When the
 * runnable runs on the Handler's thread, it sets longPressFired, so later moves are ignored and
 * the next up only clears the flag.
 */
package app.map.control;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * 터치 이벤트에서 롱프레스(1500ms), 드래그, 짧은 탭을 감지한다.
 */
public class LongPressDetector {

    public final Handler handler;
    public final Runnable longPressRunnable;

    public boolean tracking;
    public boolean longPressFired;
    public boolean dragging;
    public boolean singleTap;

    // 현재 터치 시작 시각 (getDownTime)
    public long downTime;
    public float downX;
    public float downY;
    // 마지막 터치 좌표
    public float lastX;
    public float lastY;
    // 이전 터치 시작 시각
    public long prevDownTime;
    // 롱프레스 시 실행할 작업
    public Runnable longPressAction;

    public LongPressDetector(Handler handler) {
        this.handler = handler;
        this.longPressRunnable = new Runnable() {
            @Override
            public void run() {
                onLongPressTimeout();
            }
        };
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        float x = event.getX();

        // Both flags are cleared on every event, so read them right after onTouchEvent returns.
        // getAction is not masked, so multi-pointer actions match no case and only clear these two
        // flags.
        dragging = false;
        singleTap = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                prevDownTime = downTime;
                downTime = event.getDownTime();
                tracking = true;
                longPressFired = false;
                // 이전 롱프레스 예약을 취소하고 downTime 기준으로 다시 예약
                handler.removeCallbacks(longPressRunnable);
                // postAtTime uses the uptime clock, the same base as getDownTime, so the press
                // fires 1500 ms after the finger went down even if this event was delivered late.
                handler.postAtTime(longPressRunnable, downTime + 1500L);
                break;
            case MotionEvent.ACTION_MOVE:
                // 롱프레스가 발생한 뒤의 이동은 무시
                if (!longPressFired) {
                    lastX = x;
                    lastY = y;
                    // 시작 지점에서 5px 넘게 움직이면 롱프레스 취소
                    int travelDistance = (int) (Math.abs(x - downX) + Math.abs(y - downY));
                    // Distance is |dx|+|dy| truncated to int. A move of 3 px in x and 3 px in y
                    // gives 6 and cancels the press, while a total of 5.9 truncates to 5 and does
                    // not.
                    if(travelDistance > 5) {
                        tracking = false;
                        handler.removeCallbacks(longPressRunnable);
                    }
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!longPressFired) {
                    if (tracking) {
                        long eventTime = event.getEventTime();
                        // Both values are measured to this up event. Previous down at 1000, this
                        // down at 2000 and up at 2200 give interDown 1200 and downDown 200, which
                        // is a tap. With the previous down at 1800, interDown is 400 and no tap is
                        // reported.
                        long interDown = eventTime - prevDownTime;
                        long downDown = eventTime - downTime;
                        // 이전 터치와 600ms 이상 떨어진 300ms 미만의 짧은 터치
                        if (interDown >= 600L && downDown < 300L) {
                            singleTap = true;
                        }
                    }
                    handler.removeCallbacks(longPressRunnable);
                } else {
                    // 롱프레스 후의 ACTION_UP은 상태만 초기화
                    longPressFired = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only unschedules the long press; longPressFired and tracking wait for the
                // next ACTION_DOWN to reset them.
                handler.removeCallbacks(longPressRunnable);
                break;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isSingleTap() {
        return singleTap;
    }

    public final void onLongPressTimeout() {
        longPressFired = true;
        if (longPressAction != null) {
            longPressAction.run();
        }
    }
}
