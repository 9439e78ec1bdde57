/*
 * Describes a navigation target: a class, an action, string arguments, a name, and whether it goes
 * into history. addArg copies Params into an array one longer and appends the new argument, so
 * ["a"] plus "b" gives ["a","b"]; Params must not be null. setArgs replaces the array reference,
 * and both methods return this for chaining.
 */
package lib.controller;

public class Parameter {
    public String Action;
    public String Classe;
    public String[] Params;
    public String Name;
    public boolean History;

    public Parameter(String classe, String action, String[] params, String name, boolean history)
    {
        this.Action = action;
        this.Classe = classe;
        this.Params = params;
        this.Name = name;
        this.History = history;
    }

    public Parameter addArg(String arg) {
        String[] params = Params;
        Params = new String[params.length + 1];
        for (int i = 0; i < params.length; ++i) Params[i] = params[i];
        Params[params.length] = arg;
        return this;
    }

    public Parameter setArgs(String[] args) {
        Params = args;
        return this;
    }
}
