/*
 * Stand-in for the CTI server's client library (CIL): one session with the server over one TCP
 * socket. Requests go out as Java-serialized {name, Arguments}; events come back as {event id,
 * Arguments} on one reader thread, which hands each to the listeners in order. The session keeps
 * every agent and call that an event names (keyword 468).
 */
package com.cisco.cti.ctios.cil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CtiOsSession {

	static final int CONNECTED = 536870913;
	static final int CLOSED = 536870914;
	static final int FAILED = 536870916;
	static final int CALL_END = 24;

	private final CopyOnWriteArrayList<IGenericEvents> listeners = new CopyOnWriteArrayList<IGenericEvents>();
	private final Map<String, CtiOsObject> objects = new HashMap<String, CtiOsObject>();
	private Socket socket;
	private ObjectOutputStream out;
	private boolean closed;
	private Agent agent;
	private Call currentCall;

	/**
	 * The list argument is ignored here, so every listener hears every event of the session,
	 * unlike the CIL, which hands a listener only the events of the subscriber list it was added
	 * to.
	 */
	public void AddEventListener(IGenericEvents listener, int list) {
		listeners.add(listener);
	}

	public void RemoveEventListener(IGenericEvents listener, int list) {
		listeners.remove(listener);
	}

	/** Starts connecting on its own thread, side A first, then side B. */
	public int Connect(final Arguments args) {
		Thread reader = new Thread(new Runnable() {
			public void run() {
				ObjectInputStream in = open(args.GetValueString(529), args.GetValueString(531));
				if (in == null) {
					in = open(args.GetValueString(530), args.GetValueString(532));
				}
				if (in == null) {
					deliver(FAILED, new Arguments());
					return;
				}
				deliver(CONNECTED, new Arguments());
				try {
					while (true) {
						Object[] event = (Object[]) in.readObject();
						deliver((Integer) event[0], (Arguments) event[1]);
					}
				} catch (Exception e) {
					// A lost connection ends the session here with one closed event and no retry,
					// unlike the CIL, which keeps trying to reconnect to either side of the
					// server.
					close();
				}
			}
		}, "CtiOsSession reader");
		reader.setDaemon(true);
		reader.start();
		return 1;
	}

	private ObjectInputStream open(String host, String port) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), 5000);
			synchronized (this) {
				socket = s;
				out = new ObjectOutputStream(s.getOutputStream());
				out.flush();
			}
			return new ObjectInputStream(s.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	/** Closes the socket; the listeners hear of it before this returns. */
	public int Disconnect(Arguments args) {
		close();
		return 1;
	}

	private synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		deliver(CLOSED, new Arguments());
	}

	synchronized int send(String name, Arguments args) {
		try {
			out.writeObject(new Object[] { name, args });
			out.flush();
			out.reset();
			return 1;
		} catch (Exception e) {
			return -104;
		}
	}

	public synchronized int SetAgent(Agent agent) {
		this.agent = agent;
		return send("SetAgent", agent.properties);
	}

	public synchronized Call GetCurrentCall() {
		return currentCall;
	}

	public synchronized void SetCurrentCall(Call call) {
		currentCall = call;
	}

	public synchronized Object GetObjectFromObjectID(String id) {
		return objects.get(id);
	}

	private synchronized void deliver(int eventId, Arguments args) {
		String id = args.GetValueString(468);
		if (id != null) {
			keep(id, args);
			if (eventId == CALL_END && objects.get(id) instanceof Call) {
				((Call) objects.get(id)).ended = true;
			}
		}
		for (IGenericEvents listener : listeners) {
			listener.OnEvent(eventId, args);
		}
	}

	private void keep(String id, Arguments args) {
		CtiOsObject object = objects.get(id);
		if (object == null) {
			if (args.IsValid("CallStatus")) {
				object = new Call(this);
				if (currentCall == null || currentCall.ended) {
					currentCall = (Call) object;
				}
			} else if (agent != null && agent.GetValueString(367) != null
					&& agent.GetValueString(367).equals(args.GetValueString(367))) {
				object = agent;
			} else {
				object = new Agent(this, new Arguments());
			}
			objects.put(id, object);
		}
		object.properties.Merge(args);
	}
}
