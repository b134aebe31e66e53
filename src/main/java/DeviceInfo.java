/**
 * Plain holder for one device's connection and identity fields, of which only address, port, user
 * and password have public getters.
 */
public final class DeviceInfo {
    int channel;
    String title;
    String address;
    int port;
    String user;
    String password;
    String deviceName;
    String serialNumber;

    public String getAddress() {
		return address;
	}

	public  int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
