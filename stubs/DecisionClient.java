// Stand-in for the network controller that asks the decision server for decisions; the real
// controller is another program. Run as: java stubs/DecisionClient.java HOST PORT LINE...
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class DecisionClient {

	public static void main(String[] args) throws Exception
	{
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		// One connection per line: the server takes one request and sends one reply on each.
		for(int i = 2; i<args.length; i++)
		{
			try(Socket socket = new Socket(host, port))
			{
				ObjectOutputStream objOutputStream = new ObjectOutputStream(socket.getOutputStream());
				objOutputStream.writeObject(args[i]);
				objOutputStream.flush();
				ObjectInputStream objInputStream = new ObjectInputStream(socket.getInputStream());
				System.out.println(new StringBuilder(args[i]).append(" -> ").append(objInputStream.readObject()).toString());
			}
		}
	}

}
