/*
 * Wraps an HttpCookie so it can pass through Java serialization: both cookie fields are transient,
 * so writeObject and readObject carry the cookie's attributes by hand. Before serialization
 * getCookie returns the cookie given to the constructor. After deserialization it returns the
 * clientCookie that readObject rebuilt. The write order and the read order must stay identical.
 */
package ru.pelraro.tapped.retrofit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * This class make possible to serialize HttpCookie object.
 */
public class SerializableHttpCookie implements Serializable {

    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * After deserialization this final transient field stays null, because no constructor runs
     * then.
     */
    private transient final HttpCookie cookie;
    private transient HttpCookie clientCookie;


    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Prefers clientCookie, which is set only by readObject, so a deserialized instance returns
     * the rebuilt cookie rather than the null original.
     */
    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * The sequence of writes is the stream format: each value, and its type (long for maxAge, int
     * for version), must match the matching read in readObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        HttpCookie cookie = getCookie();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // Name and value are read first because the HttpCookie constructor needs them; the other
        // attributes are then set in the written order.
        clientCookie = new HttpCookie(name,value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setCommentURL((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setMaxAge(in.readLong());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setPortlist((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
        clientCookie.setDiscard(in.readBoolean());
    }
}
