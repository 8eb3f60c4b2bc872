package client;

/**
 * This install's machine id, filled once from CommonParam when the first RequestHelper is made.
 */
public class ClientInfo {
    public static String machineID;
}
