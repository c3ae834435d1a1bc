/*
 * Runs one background thread that turns queued Request objects into HTTP/1.1 GET exchanges over
 * non-blocking NIO socket channels, one NetSession per request. run waits on the task queue and
 * calls processLoop. processLoop fills sessions up to maxConnections through dispatchNext,
 * advances each one in processSessions (connect, timeout, retry), then handles selector events in
 * processSelectedKeys: a finished connect writes the request and registers for reads, and each
 * readable key reads, parses headers, decodes chunks and finally reports through Request.apply
 * with a numeric code. The sessions vector, the buffer and session pools and the static ready and
 * maxConnections values are shared by all these steps, and the cancel queue is drained before each
 * session or key is handled. A session's type number selects what nextStep does: 0 connects, 1 and
 * 2 write, 4 reads.
 */
package app.data;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.util.AnimationGuard;
import app.core.net.util.IpStack;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class HttpDispatcher extends Thread {
	/**
	 * Upper bound on concurrent sessions in processLoop. It is static, and the constructor resets
	 * it to 5 when the selector opens or to 1 when it fails, after the pools below have been sized
	 * with the value it held at that moment.
	 */
	public static int maxConnections = 5;
	/**
	 * Capacity passed to the buffer pool, and both the first size and the later growth step of
	 * each session's response array in appendToBuffer.
	 */
	public static int bufferSize = 8 * 1024;

	/**
	 * Static, so one failed constructor clears it for every instance; while false, run never
	 * enters processLoop and connect does not register channels with the selector.
	 */
	public static boolean ready = true;

	public Selector selector = null;
	/**
	 * Cleared by quit; run checks it after each wake-up, and finishRequest delivers a response
	 * only while it is set.
	 */
	public boolean running = true;
	public final DataQueue taskSource;
	/**
	 * Filled by submit; drainCancelQueue applies each entry to the live sessions vector before a
	 * task is taken, a session is stepped or a key is handled.
	 */
	public final DataQueue cancelQueue;
	/**
	 * Reused by buildRequest, which truncates it back to its first four characters after each
	 * request instead of clearing it.
	 */
	public final StringBuilder requestBuilder = new StringBuilder();

	public final BufferPool bufferPool;
	public final SessionPool sessionPool;
	/**
	 * Active sessions; each removal path shown here also passes the session to releaseSession,
	 * which returns it to sessionPool.
	 */
	public final Vector<NetSession> sessions;

	public AddressCache resolver;

	/**
	 * The pools are built before maxConnections is reset below, so they are sized with whatever
	 * value the static held when this constructor ran.
	 */
	public HttpDispatcher(DataQueue requestQueue) {
		taskSource = requestQueue;
		cancelQueue = new DataQueue("CancelQueue");
		sessions = new Vector<NetSession>();
		bufferPool = new BufferPool(maxConnections, bufferSize);
		sessionPool = new SessionPool(maxConnections);
		resolver = new AddressCache();

		try {
			selector = openSelector();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				selector.wakeup();
			}
			ready = true;
			maxConnections = 5;
			// Returning here skips the failure path, which is reached only when openSelector or
			// wakeup throws.
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With ready false, run skips processLoop, so no requests are processed through this
		// selector.
		ready = false;
		maxConnections = 1;
		if (selector != null && selector.isOpen()) {
			try {
				selector.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		selector = null;
	}

	public final Object nextTask() {
		// Pending cancel requests reach the sessions in flight before a new task joins them.
		drainCancelQueue();
		return taskSource.poll();
	}

	/**
	 * Positions found by scanHeaders, where 0 means not found. headerEndAt is the blank line
	 * ending the headers.
	 */
	public class ResponseHeaders {
		public int contentLengthAt = 0;
		public int transferEncodingAt = 0;
		public int headerEndAt = 0;
		public int cacheControlAt = 0;
		public int cookieAt = 0;
		public int contentEncodingAt = 0;
		public ArrayList<Integer> offsets = null;

		/**
		 * Cursor shared by scanHeaders and the is* matchers, which read bytes at fixed offsets
		 * relative to it.
		 */
		public int scanPos = 0;

		public ResponseHeaders() {
			offsets = new ArrayList<Integer>();
		}

		public void addOffset(int pos) {
			offsets.add(Integer.valueOf(pos));
		}
	}

	// Parses the decimal value of the Content-Length header.
	public final void parseContentLength(NetSession sn, ResponseHeaders hd) {
		// 16 skips "Content-Length: ". Spaces and tabs are ignored; any other non-digit, or a
		// value above Integer.MAX_VALUE, stores -1, which appendToBuffer rejects. Without a '\r'
		// yet, contentLength is left unchanged.
		int pos = hd.contentLengthAt + 16;
		// Example: "Content-Length: 1234\r" at offset 40 starts at 56 and stores 1234.
		int count = sn.recvBytes;

		if (pos < count) {
            int i = pos;
            while (i < count && sn.buffer[i] != '\r') i++;

			// i equal to count means the line has no '\r' yet, so the value may still be arriving.
			if (i != count) {
				int end = i;
				long m = 0;
				for (int j = pos; j < end; j++) {
					byte b = sn.buffer[j];
					if (b == ' ' || b == '\t') {
						continue;
					}
					if (b < '0' || b > '9') {
						m = -1;
						break;
					}
					m = m * 10 + (b - '0');
					// Checking after each digit keeps the long from overflowing on very long digit
					// runs.
					if (m > Integer.MAX_VALUE) {
						m = -1;
						break;
					}
				}
				sn.contentLength = (int) m;
			}
		}
	}

	/**
	 * The loop stops at the first null poll, so every cancel queued so far is handled in one call.
	 */
	public final void drainCancelQueue() {
		while (true) {
			// submitted tasks
			Request cancel_target = (Request) cancelQueue.poll();
            if (cancel_target == null) break;
            cancel_target.apply(sessions, 0, 0);
		}
	}

	/**
	 * Each recognised header start is classified by its first byte and recorded; a later match
	 * overwrites an earlier one, except headerEndAt, which keeps the first blank line. The loop
	 * advances hdr.scanPos itself, so the matchers see the current position through hdr.
	 */
	public final void scanHeaders(NetSession sn, ResponseHeaders hdr) {
		int count = sn.recvBytes;
		for (; hdr.scanPos < count; hdr.scanPos++) {
			int start = hdr.scanPos;
			if (sn.buffer[start] == 67 /* C */) {
				// The matchers read up to scanPos + 12, so a candidate too close to the received
				// end is skipped for now.
				if (start + 12 >= count)
					continue;

				if (isContentLength(sn, hdr)) {
					hdr.contentLengthAt = hdr.scanPos;
				} else if (isCacheControl(sn, hdr)) {
					hdr.cacheControlAt = hdr.scanPos;
				} else if (isCookie(sn, hdr)) {
					hdr.cookieAt = hdr.scanPos;
					// The value's first byte is eight bytes past the header start, e.g. a header
					// at 120 gives 128.
					int in1 = hdr.cookieAt + "Cookie: ".length();
					hdr.addOffset(in1); // add position: value first char
				} else if (isContentEncoding(sn, hdr)) {
					hdr.contentEncodingAt = hdr.scanPos;
				}
			} else if (sn.buffer[start] == 84 /* T */) {
				if (start + 12 < count && isTransferEncoding(sn, hdr)) {
					hdr.transferEncodingAt = hdr.scanPos;
				}
			} else if (sn.buffer[start] == 13 /* \r */) {
				// end of headers: \r\n\r\n
				if (start + 3 <= count && hdr.headerEndAt == 0
						&& isHeaderEnd(sn, hdr)) {
					hdr.headerEndAt = hdr.scanPos;
				}
			}
		}
	}

	/**
	 * Builds the request text, copies it into a pooled buffer and makes one write call; success
	 * means that call did not throw. The buffer goes back to the pool in both cases.
	 */
	public final boolean writeRequest(NetSession sn) {
		int success = buildRequest(sn);
		if (success < 0) {
			return false;
		}
		if (sn.channel == null)
			return false;
		success = 0;
		byte[] req_msg= sn.requestText.getBytes();
		ByteBuffer buf = null;
		ByteBuffer check_null = null;
		// Spins until the pool hands out a buffer.
		while (buf == check_null)
			buf = bufferPool.acquire();

		buf.clear();
		buf.put(req_msg);
		buf.flip();
		try {
			sn.channel.write(buf);
			success= 1;
		} catch (Exception e) {
		}

        buf.flip();
		bufferPool.release(buf);
		if (success == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After decodeChunks, the bytes from bodyOffset to recvBytes are the decoded body, and gzipped
	 * comes from parseEncoding.
	 */
	public final GzipAwareInputStream buildResponse(NetSession sn) throws IOException {
		int starPos = sn.bodyOffset;
		int dataLen = sn.recvBytes - starPos;
		byte[] totalData = sn.buffer;
        return GzipAwareInputStream.create(totalData, starPos, dataLen,
                sn.gzipped);
	}

	@Override
	public void run() {
		while (running) {
			try {
				boolean wakeup = taskSource.waitForItem();

				if (!running)
					break;

				if (wakeup && ready) {
					processLoop();
				}
			} catch (Exception exception) {
			}
		}

		if (selector != null) {
			if (selector.isOpen()) {
				try {
					selector.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each pass tops sessions up to maxConnections until dispatchNext gives false, steps every
	 * session, and then waits up to one second for selector events. It returns once no sessions
	 * remain. On an exception every pending session is failed with 1034 and the selector is
	 * replaced with a fresh one.
	 */
	public final void processLoop() {
        try {
            while (true) {
                boolean canMore = true;
                while (sessionCount() < maxConnections && canMore) {
                    canMore = dispatchNext();
                }
                // The short circuit matters: processSessions reads index 0 and must not run on an
                // empty vector.
                if (sessionCount() == 0 || processSessions() == 0) return;
                processSelectedKeys();
            }
        } catch (Exception e) {
            e.printStackTrace();
            failPending();
            try {
                selector.close();
                selector = openSelector();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
	}

	/**
	 * The caller has already seen '\r' at scanPos, so only the next three bytes are checked for
	 * "\n\r\n".
	 */
	public final boolean
	isHeaderEnd(NetSession sn, ResponseHeaders hdr) {
		int p = hdr.scanPos;
		if (sn.buffer[p + 1] == 10 && sn.buffer[p + 2] == 13) {
			if (sn.buffer[p + 3] == 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes one read per call through a pooled buffer and appends it to the session's array. It
	 * returns 1030 while the body is incomplete, 1026 when it is complete (type set to 5, channel
	 * closed), and 1025 after a failed append, a body error, a failed decode or an IOException.
	 * The pooled buffer is released on every path.
	 */
	public final int readResponse(NetSession sn) {
		SocketChannel channel = sn.channel;
		ByteBuffer buf = null;
		// Spins until the pool hands out a buffer.
		while (buf == null)
			buf = bufferPool.acquire();
        buf.hasRemaining();
		try {
			int count = channel.read(buf);
			int retCode = 1025;
			// Reset on every read, so checkTimeout's 15 s window counts from the latest read, not
			// from the start of the response.
			sn.startTime = SystemClock.elapsedRealtime();
			// At end of stream: 1025 with no buffer, 1024 when no body offset is known, 1026 when
			// decodeChunks succeeds with a positive contentLength, otherwise 1025. The channel is
			// closed in each case.
			if (count == -1) {
				if (sn.buffer == null) {
					retCode = 1025;
				} else if (sn.recvBytes <= 0 || sn.bodyOffset <= 0) {
					retCode = 1024;
				} else {
					if (decodeChunks(sn)) {
						if (sn.contentLength > 0) {
							sn.setType(5);
							retCode = 1026;
						}
					}
				}
				channel.close();
			} else {
				buf.flip();
				// appendToBuffer returns 0 when the bytes were stored and 1025 otherwise.
				retCode = appendToBuffer(sn, buf, buf.remaining());
				buf.clear();
				if (retCode == 1025) {
					bufferPool.release(buf);
					return retCode;
				}

				int pick_up_msg_code = checkBodyComplete(sn);
                boolean is_complete = false;
				if (pick_up_msg_code == 1) {
					// For a body that is not chunked, decodeChunks returns true once bodyOffset is
					// known, so a complete Content-Length body also takes this path.
					is_complete = decodeChunks(sn);
					if (!is_complete) {
						bufferPool.release(buf);
						channel.close();
						return 1025;
					}
				} else if (pick_up_msg_code == -1) {
					bufferPool.release(buf);
					channel.close();
					return 1025;
				}

				// is_complete stays false only when checkBodyComplete returned 0, meaning more
				// bytes are needed.
				if (!is_complete) {
					retCode = 1030;
				} else {
					sn.setType(5);
					retCode = 1026;
					channel.close();
				}
			}
			bufferPool.release(buf);
			return retCode;
		} catch (IOException IOex) {
			bufferPool.release(buf);
            return 1025;
        }
	}

	public final void processSelectedKeys() throws IOException {
		// A count of zero after the one-second timeout returns to processLoop, which steps the
		// sessions again.
		int activityCounts = selector.select(1000);
		if (activityCounts <= 0) return;

		// Get set of ready objects
		Set readyKeys = selector.selectedKeys();
		// Get an iterator
		Iterator i = readyKeys.iterator();
		SelectionKey key = null;
		while (i.hasNext()) {
			drainCancelQueue();
			key = (SelectionKey) i.next();
			// Removing the key from the selected set stops it from being handled again on the next
			// select unless it becomes ready again.
			i.remove();
			try {
                boolean err_state = false;
				if (!key.isValid()) {
					log("key is not valid ");
					NetSession sn = (NetSession)key.attachment();
					if (sn != null) {
						// abortSession returns false after it has reported and released the
						// session, so only the key needs cancelling; true means no request was
						// attached, and control falls through to cancelAll.
						err_state = abortSession(sn);
						if (!err_state) {
							key.cancel();
							continue;
						}
						log("key invalid & data loss --> remove all session & keys");
					}
				} else if (key.isReadable()) {
					log("isReadable");
					NetSession sn = (NetSession)key.attachment();
					if(sn == null){
						log("attachment session == null");
					} else if (sn.channel == null) {
						log("key is readable but session sock ch is null....session is not null " + sn.urlString);
					} else {
						if(sn.cancelled){
							log("session canceled "+sn.urlString);
							closeSession(key, sn);
							continue;
						}
						// Only sessions whose request was written (type 4) are read; other
						// readable keys are skipped.
						if (sn.getType() != 4) { continue; }
						int finishCode = finishRequest(sn, key);
                        if ( (finishCode==1025) || (finishCode==1026) ) {
                            // Both codes mean finishRequest already released the session and
                            // closed its channel, so the key is cancelled to stop further polling.
                            key.cancel();
                        }
						continue;
                    }
				} else if (key.isConnectable()) {
					SocketChannel channel = (SocketChannel) key.channel();
                    int is_fail = 0;
					log("isConnectable pending " + channel.isConnectionPending()
							+ " connected? " + channel.isConnected());
					if (channel.isConnectionPending()) {
						try {
							channel.finishConnect();
                            is_fail = 0;
						} catch (Exception e) {
							NetSession sn = (NetSession)key.attachment();
							if (sn != null) {
								// A false result means the session was reported with 1029,
								// released and its key cancelled; true leads to cancelAll.
								if(abortOnConnectFailure(key, sn)){
									log("connect Exception --> abnormal & dataloss --> clear ALL!!");
                                    is_fail = 1;
								} else {
									continue;
								}
							} else {
								log("Connec cahnnel finishException and attach session is null");
                                is_fail = 1;
							}
						}
					} else {
						log("ch is not connted");
					}

					if (is_fail == 0) {
						if (channel.isConnected()) {
							NetSession sn = (NetSession)key.attachment();
							if (sn != null) {
								if(sn.cancelled){
									log("session canceled "+sn.urlString);
								}else{
									// With type 2, nextStep with action 1 calls writeRequest.
									sn.setType(2);
									int stepCode = nextStep(sn, 1);
									if (stepCode != 1028) {
										sn.startTime = SystemClock.elapsedRealtime();
										sn.setType(4);
										channel.configureBlocking(false);
										// The channel is already registered with this selector, so
										// register returns the same key with its interest set
										// changed to reads.
										SelectionKey keyO = channel.register(selector,
												SelectionKey.OP_READ);
										keyO.attach(sn);
										continue;
									} else {
										// Send error.
										log("Send_error");
										// Complete transmission that failed.
										if (sn.request != null) {
											// The failed write is reported with 1028, and the
											// session is then closed below.
											sn.request.apply(null, 0, 1028);
										}
									}
								}
								closeSession(key, sn);
								continue;
							}
							log("channel is connected true but attach session is null");
						} else {
							log("channel isConnected false!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						}
						continue;
					}
				} else {
					// Keys that are ready only for other operations are ignored.
					continue;
				}
				// Reached for an invalid key whose session could not be aborted on its own, a
				// readable key with no session or channel, or a failed connect without a
				// reportable session. cancelAll then fails every pending session.
				cancelAll(i, key);

			} catch (Exception ex) {
				//this connection is droped. key cancel!
				ex.printStackTrace();
				cancelAll(i, key);
				continue;
			}
		}
	}
	/**
	 * Compares the twelve bytes after scanPos with fixed values; scanHeaders checks the first byte
	 * and that scanPos + 12 lies below recvBytes.
	 */
	public final boolean
	isTransferEncoding(NetSession sn, ResponseHeaders hd) {
		int p = hd.scanPos;
		if (sn.buffer[p + 1] == 114 && sn.buffer[p + 2] == 97
				&& sn.buffer[p + 3] == 110 && sn.buffer[p + 4] == 115
				&& sn.buffer[p + 5] == 102 && sn.buffer[p + 6] == 101
				&& sn.buffer[p + 7] == 114 && sn.buffer[p + 8] == 45
				&& sn.buffer[p + 9] == 69 && sn.buffer[p + 10] == 110
				&& sn.buffer[p + 11] == 99 && sn.buffer[p + 12] == 111) {
			return true;
		}
		return false;
	}

	/**
	 * Walks sessions by index and takes the clock once for all of them. When a handler removes the
	 * current session, size shrinks and index stays, so the element that shifted into that slot is
	 * visited next. Returns how many sessions remain; the vector must not be empty.
	 */
	public final int
	processSessions() {
		int size = sessions.size();
		int index = 0;
		NetSession sn = sessions.get(0);
		long now = SystemClock.elapsedRealtime();

		while (sn != null) {
			drainCancelQueue();
			// nextStep with action 0 only acts on type 0 sessions by connecting; other types
			// return 0 and fall through to checkTimeout.
			int stepCode = nextStep(sn, 0);
            boolean is_alive;
			if (stepCode == 1031) {
				is_alive = failSession(sn, stepCode);
			} else if (stepCode == 1033) {
				is_alive = dropSession(sn);
			} else if (stepCode == 1029) {
				is_alive = retryRequest(sn);
			} else {
				is_alive = checkTimeout(sn, now);
			}
			if (is_alive) {
				index++;
			} else {
				size--;
			}
			if (index < size) {
				sn = sessions.get(index);
			} else {
				sn = null;
			}
		} // end while loop

		return size;
	}

	public final int buildRequest(NetSession sn) {
		if (sn == null) {
			return -1;
		}

		String url = sn.urlString;
		if (url == null)
			return -1;
		// Whether a query is added depends on a '?' in the raw string, while the text appended
		// comes from the parsed URL.
		int index = url.indexOf("?");

		// After the first call the builder already starts with "GET ", because of the truncation
		// at the end.
		if (requestBuilder.length() == 0)
			requestBuilder.append("GET ");
		// A URL without a path asks for the root, "/".
		requestBuilder.append(sn.getUrl().getPath().isEmpty() ? "/" : sn.getUrl().getPath());
		if (index > -1) {
			requestBuilder.append("?");
			requestBuilder.append(sn.getUrl().getQuery());
		}
		requestBuilder.append(" ");
		requestBuilder.append("HTTP/1.1");
		requestBuilder.append("\r\n");
		requestBuilder.append("Host: ");
		requestBuilder.append(sn.getUrl().getHost());
		requestBuilder.append("\r\n");
		requestBuilder.append("User-Agent: ");
		requestBuilder.append(ServerConfig.getUserAgent());

		// Referer header is only sent to this host.
		if (sn.getUrl().getHost().equals("clicks.example")) {
			requestBuilder.append("\r\n");
			requestBuilder.append("Referer: ");
			requestBuilder.append(ServerConfig.getReferer());
		}

		String cookie = cookieHeader(sn.request);
		if (!TextUtils.isEmpty(cookie))
			requestBuilder.append(cookie);
		requestBuilder.append("\r\n\r\n");

		sn.requestText = requestBuilder.toString();
		// Truncating to four characters keeps "GET " for the next request.
		requestBuilder.setLength(4);

		return 0;
	}

	/**
	 * Compares only the five bytes after scanPos; scanHeaders ensures that scanPos + 12 lies below
	 * recvBytes.
	 */
	public final boolean isCookie(NetSession sn, ResponseHeaders hd) {
		int p = hd.scanPos;
		if (sn.buffer[p + 1] == 111 && sn.buffer[p + 2] == 111
				&& sn.buffer[p + 3] == 107 && sn.buffer[p + 4] == 105
				&& sn.buffer[p + 5] == 101) {
			return true;
		}
		return false;
	}

	// Returns 1 when the body is complete, -1 on error, otherwise 0.
	public final int
	checkBodyComplete(NetSession sn) {
		int comp = 0;
		if (!sn.headersParsed) {
			comp = parseHeaders(sn);
			if (comp < 0)
				return comp;
		}
        // contentLength holds the declared Content-Length and 0 counts as unknown, so a body declared
        // with length 0 is never reported complete here.
        if ((sn.bodyOffset > 0) && (sn.contentLength > 0)) {
			if (sn.recvBytes - sn.bodyOffset >= sn.contentLength) {
				comp = 1;
			}
		} else if (sn.bodyOffset > 0 && sn.recvBytes > sn.bodyOffset && sn.chunked) {
			// For a chunked body, the last seven received bytes are searched for the five-byte
			// terminator; fewer than seven bytes in total is an error.
			if (sn.recvBytes < 7) {
				comp = -1;
			} else {
				// Example: recvBytes 107 starts the search at 100 and tests start positions 100 to
				// 102.
				int cstart = sn.recvBytes - 7;
				for (int i = cstart; i + 4 < sn.recvBytes; i++) {
					// \r\n0\r\n
					if (sn.buffer[i] == 13 && sn.buffer[i + 1] == 10
							&& sn.buffer[i + 2] == 48 && sn.buffer[i + 3] == 13
							&& sn.buffer[i + 4] == 10) {
						comp = 1;
						break;
					}
				}
			}
		}
		return comp;
	}

	/**
	 * Reports 1034 to each session's request and releases it, taking the element at index 0 each
	 * time as removal shifts the rest down.
	 */
	public final void failPending() {
		if (sessionPool == null)
			return;
		int size = sessions.size();
		NetSession sn = null;

		for (int i = 0; i < size; i++) {
			sn = sessions.get(0);
			if (sn != null) {
				if (sn.request != null) {

					try {
						sn.request.apply(null, 0, 1034);
					} catch (Exception e) {
						e.printStackTrace();
					}

					sessions.remove(0);

					releaseSession(sn);
				}
			}
		}

	}

	/**
	 * Compares the twelve bytes after scanPos with fixed values, after the same bounds check in
	 * scanHeaders.
	 */
	public final boolean
	isCacheControl(NetSession sn, ResponseHeaders hd) {
		int p = hd.scanPos;
		if (sn.buffer[p + 1] == 97 && sn.buffer[p + 2] == 99
				&& sn.buffer[p + 3] == 104 && sn.buffer[p + 4] == 101
				&& sn.buffer[p + 5] == 45 && sn.buffer[p + 6] == 67
				&& sn.buffer[p + 7] == 111 && sn.buffer[p + 8] == 110
				&& sn.buffer[p + 9] == 116 && sn.buffer[p + 10] == 114
				&& sn.buffer[p + 11] == 111 && sn.buffer[p + 12] == 108) {
			return true;
		}
		return false;
	}

	public final int
	parseHeaders(NetSession sn) {
		if (sn.headersParsed) {
			// already parsed.
			return 0;
		}

		byte[] bc = sn.buffer;
		// Digits at offsets 9 to 11 of the status line: "HTTP/1.1 404 Not Found" gives 4*100 +
		// 0*10 + 4 = 404.
		sn.status = (bc[9] - 48) * 100 + (bc[10] - 48) * 10 + (bc[11] - 48);

		// find end of status
		int i = 0;
		while (i < sn.recvBytes && sn.buffer[i] != 13)
			i++;
		// Without a complete status line, no headers are scanned yet.
		if (i == sn.recvBytes) {
			// not end of status line.
			return 0;
		}

		ResponseHeaders hd = new ResponseHeaders();
		scanHeaders(sn, hd);

		if (hd.contentLengthAt != 0) {
			parseContentLength(sn, hd);
		}

		if (hd.transferEncodingAt != 0) {
			parseChunkedFlag(sn, hd);
		}

		if (hd.cacheControlAt != 0) {
			parseMaxAge(sn, hd);
		}

		if (hd.contentEncodingAt != 0) {
			parseEncoding(sn, hd);
		}

		if (hd.cookieAt != 0) {
			onCookie(sn, hd);
		}

		if (hd.headerEndAt != 0) {
			// Adding 4 skips "\r\n\r\n" to the first body byte; headersParsed then stops further
			// header parsing for this response.
			sn.bodyOffset = hd.headerEndAt + 4;
			sn.headersParsed = true;
		}
		return 0;
	}

	/**
	 * Compares the twelve bytes after scanPos with fixed values; scanHeaders has checked the first
	 * byte and the bounds.
	 */
	public final boolean
	isContentLength(NetSession sn, ResponseHeaders hd) {
		int p = hd.scanPos;
		if (sn.buffer[p + 1] == 111 && sn.buffer[p + 2] == 110
				&& sn.buffer[p + 3] == 116 && sn.buffer[p + 4] == 101
				&& sn.buffer[p + 5] == 110 && sn.buffer[p + 6] == 116
				&& sn.buffer[p + 7] == 45 && sn.buffer[p + 8] == 76
				&& sn.buffer[p + 9] == 101 && sn.buffer[p + 10] == 110
				&& sn.buffer[p + 11] == 103 && sn.buffer[p + 12] == 116)
			return true;
		else
			return false;
	}

	public final boolean
	decodeChunks(NetSession sn) {
		// sn.bodyOffset holds the offset of the first body byte; 0 means the end of the headers has
		// not been located yet.
		if (sn.bodyOffset == 0) {
			// find the end of the headers.
			boolean endOfHeader = false;
			int i = 0;
			for (; i + 4 < sn.recvBytes; ++i) {
				if ((sn.buffer[i] == 13) && (sn.buffer[i + 1] == 10)
						&& (sn.buffer[i + 2] == 13) && (sn.buffer[i + 3] == 10)) {
					endOfHeader = true;
					break;
				}
			}

			if (endOfHeader) { // 응답의 헤더 부분을 모두 읽어들였다면
				if (i >= sn.recvBytes - 4)
					return false;
				sn.bodyOffset = i + 4;
			} else {
				return false;
			}
		}

		// chunked is set only by parseChunkedFlag, so a body that is not chunked is left as
		// received.
		if (sn.chunked) {
			// srcPos marks the start of the current chunk size line, end scans to its '\r', and
			// dstPos is where the next payload is packed.
			int end = sn.bodyOffset;
			int dstPos = sn.bodyOffset;
			int readCount = 0;
			int srcPos = end;
			while (true) {
				while (end < sn.recvBytes && sn.buffer[end] != '\r') {
					++end;
				}

				if (end >= sn.recvBytes) {
					// No further '\r' has arrived, so decoding stops without failing; the caller
					// then looks at contentLength.
					return true;
				}

				// get chunk length
				int chunkLen = parseHex(sn.buffer, srcPos, end);
				if (chunkLen < 0) {
					return false;
				}

				// increase end to pass "\r\n"
				end += 2;

				// The whole payload of a chunk must already be in the buffer; otherwise decoding
				// fails.
				if (chunkLen <= sn.recvBytes - end) {
					if (chunkLen == 0) {
						// decoding done. total bytes are (recvbytes - header_len)
						sn.contentLength = readCount;
						// Decoding compacts the chunk payloads in place from the body start, so
						// afterwards recvBytes marks the end of the decoded body and contentLength
						// holds its length. Example: body "5\r\nhello\r\n0\r\n\r\n" at offset 100
						// becomes "hello" at 100..104, giving contentLength 5 and recvBytes 105.
						sn.recvBytes = sn.contentLength + sn.bodyOffset;
						return true;
					}

					System.arraycopy(sn.buffer, end, sn.buffer, dstPos,
							chunkLen);
					dstPos += chunkLen;

					readCount += chunkLen;
					// The two bytes after each payload are its closing "\r\n", which are skipped.
					srcPos = end + chunkLen + 2; // include last "\r\n" of
					// chunk cells
					end = srcPos;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}

	public final boolean
	isContentEncoding(NetSession sn, ResponseHeaders hd) {
		// regionMatches checks the eighteen bytes against the array length, not against recvBytes.
		return this.regionMatches(sn.buffer, "Content-Encoding: ".getBytes(),
				hd.scanPos, 0, 18);
	}

	/**
	 * Callers remove the session from sessions first; the session is reset and then returned to
	 * sessionPool for reuse.
	 */
	public final void releaseSession(NetSession sn) {
		if (sn.channel != null) {
			try {
				sn.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sn.channel = null;
		}

		sn.reset();

		sessionPool.release(sn);
	}

	/**
	 * Returns 1 for a URL starting with "https:", 0 for any other URL, and -1 for a null session
	 * or URL.
	 */
	public final int isHttps(NetSession sn) {

		if (sn == null) {
			return -1;
		}

		String urlStr = sn.urlString;

		if (urlStr == null) {
			return -1;
		}

		if (urlStr.substring(0, 6).compareTo("https:") == 0) {
			return 1;
		} else
			return 0;

	}

	public final int retry(NetSession sn) {
		// The third call returns 1035, so a session is reset at most twice. The reset clears all
		// response state so the next response is parsed from scratch, and reconnects at once;
		// connectFailures counts consecutive connect failures, giving 1029 on the third. 1036 means keep the
		// session.
		sn.retries++;

		if (sn.retries >= 3) {
			return 1035;
		}

		int res = 1036;

		sn.setType(0);
		sn.requestText = null;

		if (sn.channel != null) {
			try {
				sn.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sn.channel = null;
		}
		sn.buffer = null;
		sn.bufferCapacity = 0;
		sn.recvBytes = 0;
		sn.bufferGrown = 0;
		sn.contentLength = 0;
		sn.bodyOffset = 0;
		sn.headersParsed = false;
		sn.status = 0;
		sn.chunked = false;
		sn.gzipped = false;
		sn.connectTime = 0;
		sn.startTime = SystemClock.elapsedRealtime();

		// With type 0, this call opens the new connection at once.
		if (nextStep(sn, 0) == 1029) {
			sn.connectFailures++;

			if (sn.connectFailures >= 3) {
				res = 1029;
			}
		} else {
			sn.connectFailures = 0;
		}

		return res;
	}

	public final int appendToBuffer(NetSession sn, ByteBuffer buf, int count) {
		if (sn == null || buf == null) {
			return 1025;
		}

		// bufferCapacity serves as the capacity of sn.buffer, and 0 means no buffer yet. The array is
		// one byte longer than that capacity: with bufferSize 8192 the first array has 8193 bytes.
		if (sn.bufferCapacity == 0) {
			sn.buffer = new byte[bufferSize + 1];
			sn.bufferCapacity = bufferSize;
			sn.bufferGrown = 0;
		} else if (sn.recvBytes + count >= sn.bufferCapacity) {
			// bufferGrown records whether the one sized growth has happened. It uses the declared
			// length plus the header length, e.g. contentLength 20000, bodyOffset 300, count 8192 gives a
			// 28493-byte array; with no declared length it jumps to 150 KB.
			if (sn.bufferGrown == 0) {
				long totalContentSize = (long) sn.contentLength + sn.bodyOffset + count + 1;

				// Rejects a negative content length or a total size of 5 MB or more.
				if (sn.contentLength <= -1 || totalContentSize >= 5*1024*1024) {
					Log.e("NWTHREAD", "abnormal content length : " + sn.contentLength + " "
							+ sn.bodyOffset + " " + count + " " + sn.urlString);
					return 1025;
				} else {
					int internalTotalContentSize = (int) totalContentSize;
					byte[] newBuffer;
                    if (sn.contentLength != 0) {
                        newBuffer = new byte[internalTotalContentSize ];
                        sn.bufferCapacity = internalTotalContentSize - 1;
                    } else {
                        newBuffer = new byte[150*1024];
                        sn.bufferCapacity = 150*1024;
                    }
					System.arraycopy(sn.buffer, 0, newBuffer, 0, sn.recvBytes);
					sn.buffer = newBuffer;
					sn.bufferGrown = 1;
				}
			} else {
				// After the one sized growth, each later overflow adds bufferSize: recvBytes 28000
				// with bufferSize 8192 gives capacity 36192.
				byte[] newBuffer = new byte[bufferSize + sn.recvBytes + 1];
				System.arraycopy(sn.buffer, 0, newBuffer, 0, sn.recvBytes);
				sn.bufferCapacity = bufferSize + sn.recvBytes;
				sn.buffer = newBuffer;
			}
		}
		// Copies count bytes from the pooled buffer into the array, starting at the current end of
		// received data.
		buf.get(sn.buffer, sn.recvBytes, count);
		sn.recvBytes += count;
		return 0;
	}

	public final int
	finishRequest(NetSession sn, SelectionKey key) throws IOException {
		// For a type 4 session, this performs the read through readResponse.
		int thisStep = nextStep(sn, 2);
		// When AnimationGuard.isValid rejects the request or the channel, 1025 is returned without
		// the session being removed or released here.
		if (!AnimationGuard.isValid(sn.request)) {
			return 1025;
		}
		if (!AnimationGuard.isValid(sn.channel)) {
            return 1025;
        }
        // Codes other than 1025 and 1026, such as 1030, return without touching the session. A
        // failed read or a non-2xx status is reported as 1025; only a complete 2xx response is
        // delivered, with code 1030, and not to a cancelled session.
        if (thisStep != 1026) {
            if (thisStep != 1025) return thisStep;
            if (sn.request != null) sn.request.apply(null, 0, 1025);
        } else if (sn.status < 200 || sn.status >= 300) {
            if (sn.request != null) sn.request.apply(null, 0, 1025);
        } else if (running && sn.request != null) {
            GzipAwareInputStream gzis = buildResponse(sn);
            drainCancelQueue();
            if (!sn.cancelled) sn.request.apply(gzis, gzis.length, 1030);
        }
		sessions.remove(sn);
		releaseSession(sn);
		return thisStep;
	}

	/**
	 * Reads hex digits from end - 1 back to begin with a growing place value: "1a" gives 10*1 +
	 * 1*16 = 26. A total above Integer.MAX_VALUE returns -1.
	 */
	public final int parseHex(byte[] data, int begin, int end) {
		long mul = 1;

		long total = 0;

		for (int i = end - 1; i >= begin; --i) {
			int ch = data[i];
			int digit = 0;

			if (ch >= 48 && ch <= 57) {
				digit = ch - 48;
			}

			if (ch >= 97 && ch <= 102) {
				digit = ch - 97 + 10;
			}

			if (ch >= 65 && ch <= 70) {
				digit = ch - 65 + 10;
			}

			if (digit != 0) {
				if (mul > Integer.MAX_VALUE) {
					return -1;
				}
				total += mul * digit;
				if (total > Integer.MAX_VALUE) {
					return -1;
				}
			}

			// The place value stops growing once it passes Integer.MAX_VALUE, so the long cannot
			// overflow; any further nonzero digit then returns -1.
			if (mul <= Integer.MAX_VALUE) {
				mul *= 16;
			}

		}

		return (int) total;
	}

	public void
	quit() {
		// run sees the change only after waitForItem returns.
		running = false;
	}

	public void
	submit(Request req) {
		// The request goes to cancelQueue, not to the task queue; drainCancelQueue later applies
		// it to the sessions vector.
		cancelQueue.offer(req);
	}

	public final void
	addSession(NetSession sn) {
		sessions.add(sn);
	}

	public final void
	onCookie(NetSession sn, ResponseHeaders hd) {
		// Response cookies are not processed.
	}

	public final void
	log(String msg) {
		// Logging is disabled.
	}

	public final void closeSession(SelectionKey key, NetSession s)
			throws IOException {
		if (s.channel != null) {
			s.channel.close();
			s.channel = null;
		}
		sessions.remove(s);
		releaseSession(s);
		key.cancel();
	}

	/**
	 * After failing every pending session, cancels the given key and every remaining selected key,
	 * removing each from the set, so the caller's iterator is exhausted.
	 */
	public final void cancelAll(Iterator i, SelectionKey k) {
		failPending();
        while (true) {
            k.cancel();
            if (!i.hasNext()) break;
            k = (SelectionKey) i.next();
			i.remove();
		}
	}

	public final boolean
	failSession(NetSession sn, int error) {
		// Returning false tells processSessions that the session is gone, so its index does not
		// advance.
		if (sn.request != null) {
			sn.request.apply(null, 0, error);
		}
		sessions.remove(sn);
		releaseSession(sn);
		return false;
	}

	public final boolean
	checkTimeout(NetSession sn, long now) {
		// Returns true to keep the session and false after removing and releasing it. A cancelled
		// session falls through to removal without any apply call.
		boolean next = true;
		// A cancelled session is closed and dropped here.
		if (sn.cancelled) {
			if (sn.channel != null) {
				try {
					sn.channel.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				sn.channel = null;
			}
		} else {
			// After 15 s: a connect (type 1) is retried while connectFailures stays below 3, a read (type 4)
			// goes through retry(), and any other state fails with 1035. Separately, 60 s after
			// connectTime, set at connect, the session fails with 1035.
			if (now - sn.startTime >= 15000) {
				// socket timeout
				if (sn.getType() == 1) {
					sn.connectFailures++;
					if (sn.connectFailures < 3) {
						// retry
						sn.requestText = null;
						if (sn.channel != null) {
							try {
								sn.channel.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							sn.channel = null;
						}
						// Type 0 makes the next processSessions pass reconnect.
						sn.setType(0);
						return true;
					}
					if (sn.request != null) {
						sn.request.apply(null, 0, 1029);
					}
				} else if (sn.getType() == 4) {
					int res = retry(sn);
					if (res == 1036) {
						return true;
					} else {
						if (sn.request != null) {
							sn.request.apply(null, 0, res);
						}
					}
                } else {
                    if (sn.request != null) {
                        sn.request.apply(null, 0, 1035);
                    }
				}
            } else if ((sn.connectTime == 0) || (now - sn.connectTime < 60000 /* 1 minute */) ) {
					return true;
            } else if (sn.request != null) {
                    sn.request.apply(null, 0, 1035);
                }
		}

		sessions.remove(sn);
		releaseSession(sn);
		next = false;
		return next;
	}

	public final boolean
	regionMatches(byte[] one, byte[] two, int ooffset, int toffset, int len) {
		// Returns false when either array has fewer than len bytes from its offset, and otherwise
		// compares len bytes pairwise.
		if (one.length - ooffset < len) {
			return false;
		}

		if (two.length - toffset < len) {
			return false;
		}

		int p = ooffset;
		int q = toffset;

		for (int i = 0; i < len; i++) {
			if (one[p + i] != two[q + i]) {
				return false;
			}
		}

		return true;
	}

	// action: 0 = connect, 1 = write request, 2 = read response
	public final int
	nextStep(NetSession sn, int action) {
		// 0 means nothing was done or the step succeeded. For type 0, a connect result of 1 keeps
		// 0, -1 maps to 1031 and any other value to 1029. Types other than 0, 1, 2 and 4, such as
		// 5, do nothing.
		int result = 0;
		switch (sn.getType()) {
			case 0:
				if (action == 0) {
					int is_https = connect(sn);
                    if (is_https == -1) {
                        result = 1031;
                    } else if (is_https != 1) {
                        result = 1029;
                        if (is_https == 2) {
                            result = 1033;
                        }
                    }
                }
                break;
			case 1:
			case 2:
				if (action == 1) {
					boolean write_try = writeRequest(sn);
                    if (!write_try) result = 1028;
				}
                break;
            case 4:
				if (action == 2) {
					result = readResponse(sn);
                }
				break;
			default:
				break;
		}
		return result;
	}

	public final String
	cookieHeader(Request req) {
		// The leading "\r\n" ends the User-Agent line in buildRequest; without a URI the result is
		// empty, and buildRequest then skips it.
		StringBuilder cookie = new StringBuilder();
		if (req != null && req.getUri() != null) {
			cookie.append("\r\nCookie: ");
			cookie.append(req.getUri());
		}
		return cookie.toString();
	}

	public final Selector
	openSelector() throws IOException {
		try {
			if (IpStack.shouldPreferIpv4()) {
				// Sets a JVM-wide system property before the selector opens; a failure here is
				// only printed.
				System.setProperty("java.net.preferIPv6Addresses", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Selector.open();
	}

	public final void
	parseMaxAge(NetSession sn, ResponseHeaders hd) {
		// The value starts 15 bytes past the header start; the digits after the last '=' before
		// '\r' are summed right to left: "max-age=60" gives 0*1 + 6*10 = 60.
		int cstart = hd.cacheControlAt + 15;
		int end = cstart;
		int idx = cstart;
		while (end < sn.recvBytes) {
			if (sn.buffer[end] == '=')
				idx = end;
			if (sn.buffer[end] == 13) { // \r
				break;
			}
			end++;
		}

		if (end != sn.recvBytes) {
			if (idx != cstart) {
				// = sign exist
				long mul = 1;
				long total = 0;
				for (int i = end - 1; i > idx; i--) {
					total += (sn.buffer[i] - 48) * mul;
					mul *= 10;
				}
				// specified in Cache-Control:max-age property
				Request req = sn.request;
				if (req != null) {
					// The parsed number is passed on as-is.
					req.setTimestamp(total);
				}
			}
		}
	}

	public final boolean
	abortSession(NetSession sn) throws IOException {
		if (sn.channel != null) {
			sn.channel.close();
			sn.channel = null;
		}
		boolean next = true;
		// Returns true when no request is attached, leaving the session in the vector; otherwise
		// reports 1034, releases the session and returns false.
		if (sn.request != null && sn.request instanceof Request) {
			((Request) sn.request).apply(null, 0, 1034);
			sessions.remove(sn);
			releaseSession(sn);
			next = false;
		}
		return next;
	}

	public final boolean
	abortOnConnectFailure(SelectionKey key, NetSession sn) throws IOException {
		if (sn.channel != null) {
			sn.channel.close();
			sn.channel = null;
		}
		// Same as abortSession but reports 1029 and also cancels the key.
		if (sn.request != null && sn.request instanceof Request) {
			((Request) sn.request).apply(null, 0, 1029);
			sessions.remove(sn);
			releaseSession(sn);
			key.cancel();
			return false;
		} else
			return true;
	}

	public final int
	sessionCount() {
		return sessions.size();
	}

	public final void
	parseEncoding(NetSession sn, ResponseHeaders hd) {
		// 18 is the length of "Content-Encoding: "; a gzip value sets sn.gzipped, which
		// buildResponse passes to GzipAwareInputStream.create.
		int pos = hd.contentEncodingAt + 18;
		if (this.regionMatches(sn.buffer, "gzip".getBytes(), pos, 0, 4)) {
			sn.gzipped = true;
		}
	}

	public final boolean
	dropSession(NetSession sn) {
		// Removes and releases the session without reporting anything to its request.
		sessions.remove(sn);
		releaseSession(sn);
		return false;
	}
	public final void parseChunkedFlag(NetSession sn, ResponseHeaders hd) {
		// The value is read 19 bytes after the header start; a value beginning with "chunked" sets
		// chunked.
		int cstart = hd.transferEncodingAt + 19;
		// Needs at least eight bytes received past the value start before the seven letters are
		// compared.
		if ((cstart + 7 < sn.recvBytes) && sn.buffer[cstart] == 'c'
				&& sn.buffer[cstart + 1] == 'h' && sn.buffer[cstart + 2] == 'u'
				&& sn.buffer[cstart + 3] == 'n' && sn.buffer[cstart + 4] == 'k'
				&& sn.buffer[cstart + 5] == 'e' && sn.buffer[cstart + 6] == 'd') {
			sn.chunked = true;
		}

	}

	public final boolean
	dispatchNext() throws MalformedURLException {
		Object req = nextTask();
		// Returns true whenever a Request was taken and a pooled session obtained, even when
		// setRequest failed, so processLoop keeps pulling tasks. It returns false when the queue
		// is empty, the item is not a Request or the pool has no session.
		if (req != null && req instanceof Request) {
			NetSession sn = sessionPool.acquire();
			if (sn != null) {
				boolean http =true;
				try {
					sn.setRequest((Request) req);
				} catch (MalformedURLException e) {
					// A key that is no URL fails its own request; the session goes back to the pool.
					((Request) req).apply(null, 0, 1031);
					releaseSession(sn);
					return http;
				}
				addSession(sn);
				return http;
			}
		}
		return false;
	}

	public final boolean
	retryRequest(NetSession sn) {
		// connectFailures is shared with checkTimeout and retry(), so connect attempts counted there count
		// here too. The third failure reports 1029 and evicts the cached address for that host and
		// port.
		sn.connectFailures++;

		if (sn.connectFailures >= 3) {
			if (sn.request != null) {
				sn.request.apply(null, 0, 1029);
			}
			// Evicted before the release resets the session's URL and port.
			resolver.evict(sn.getUrl().getHost(), sn.port);
			sessions.remove(sn);
			releaseSession(sn);
			return false;
		}

		// Below the limit, the channel is closed and type 0 is set so the next processSessions
		// pass reconnects.
		sn.requestText = null;

		if (sn.channel != null) {
			try {
				sn.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sn.channel = null;
		}

		sn.setType(0);

		return true;
	}

	public final int
	connect(NetSession sn) {
		// Opens a non-blocking channel, starts the connect, stamps startTime, connectTime and
		// lastActive, sets type 1 and, while ready, registers for connect events with the session
		// attached. It returns 1 once the connect has started. If resolving gives null or opening
		// or connecting throws, the value from isHttps (0 or 1) is returned unchanged, and -1 from
		// isHttps becomes 3.
		int is_https = isHttps(sn);
		if (is_https >= 0) {
			InetSocketAddress remote = resolver.resolve(sn.getUrl().getHost(), sn.port);
			if (remote != null) {
				try {
					sn.channel = SocketChannel.open();
					sn.channel.configureBlocking(false);
					sn.channel.connect(remote);
					sn.startTime = SystemClock.elapsedRealtime();
					sn.connectTime = SystemClock.elapsedRealtime();
					sn.lastActive = sn.connectTime;
					sn.setType(1);
					if (ready) {
						SelectionKey k = sn.channel.register(selector,
								SelectionKey.OP_CONNECT);
						k.attach(sn);
					}
                    is_https = 1;
                } catch (Exception e) {
                    // A failed connect evicts the cached address so that the next attempt resolves
                    // the host again.
                    resolver.evict(sn.getUrl().getHost(), sn.port);

                    if (sn.channel != null) {
                        try {
                            sn.channel.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        sn.channel = null;
                    }
                }
            }
        } else {
            is_https = 3;
        }
        return is_https;
    }

}
