package process.type.model;

/** What a process of the host app is for, read off its name. */
public enum ProcessType {
    Host, Plugin, Server, OTHER
}
