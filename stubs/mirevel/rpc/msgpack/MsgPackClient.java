// Stand-in for the platform's msgpack RPC client: a proxy whose calls go to the server as Java-serialized bytes.
package mirevel.rpc.msgpack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;

import org.msgpack.rpc.Client;
import org.msgpack.type.Value;

public class MsgPackClient {
	private final Client client;

	public MsgPackClient(Client client) {
		this.client = client;
	}

	public <T> T proxy(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
				unpack(client.callApply(method.getName(), new Object[] { pack(args) }))));
	}

	// msgpack's templates cannot build these classes on newer JDKs, so one raw value carries them.
	public static byte[] pack(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		return bytes.toByteArray();
	}

	public static Object unpack(Value value) throws IOException, ClassNotFoundException {
		return new ObjectInputStream(new ByteArrayInputStream(value.asRawValue().getByteArray())).readObject();
	}
}
