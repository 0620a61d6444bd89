package com.altevel.jvgcontroller;

/**
 * One player as the server knows it: its id, its name, and the connection that reaches it.
 */
public class JVGPlayer
{
    private String _id;
    private String _name;
    private JSONSocketConnection _connection;

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public JSONSocketConnection getConnection()
    {
        return _connection;
    }

    public void setConnection(JSONSocketConnection connection)
    {
        _connection = connection;
    }
}
