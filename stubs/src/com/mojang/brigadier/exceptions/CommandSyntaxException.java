// Stand-in for the host's command library (Brigadier), not the real library: a command that cannot be run, with why.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
