package app.protocol;

import mf.a_2;

public class Envelope<T> {
    @a_2("")
    public T data;
    @a_2("")
    public String type;
    @a_2("")
    public String version;
}
