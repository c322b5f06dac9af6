package com.branovan.ros;

/**
 * Mutable holder that pairs a success flag with a message string.
 */
public class CommandResult
{
    public boolean result;
    public String msg;

    public CommandResult(boolean result, String msg)
    {
        this.result = result;
        this.msg = msg;
    }
}
