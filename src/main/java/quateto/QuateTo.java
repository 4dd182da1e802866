/*
 * Runs a TCP server that answers decision requests, one request per connection. The listening loop
 * accepts sockets and hands each one to a new thread running DecisionThread. That thread reads one
 * serialized String, parses it into a DecisionPacket through makeDecision, and writes back the
 * serialized String "true" or "false". main starts the server on port 15001.
 */
package quateto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class QuateTo {
	
	/**
	 * Shared by all decision threads; java.util.Random is thread-safe, so concurrent calls to
	 * nextInt are allowed.
	 */
	Random random = new Random();
	private int listeningPort = -1;

	public QuateTo(int portNum)
	{
		this.listeningPort = portNum;
	}
	
	public void listenForAnalysisRequest()
	{
		ServerSocket serverSocket = null;
		try
		{
			serverSocket = new ServerSocket(this.listeningPort);
			System.out.println(new StringBuilder("Decision Server listening on ").append(serverSocket.getLocalSocketAddress()).toString());
			
			// Loops until an exception occurs; any failure to bind or accept ends the whole
			// process with status -1.
			while(true)
			{
				Socket incomingClientSocket = serverSocket.accept();
				DecisionThread makeNewDecision = new DecisionThread(incomingClientSocket);
				Thread newDecisionThread = new Thread(makeNewDecision);
				newDecisionThread.start();
			}
			
			
		}
		catch(Exception e)
		{
			System.err.println("Problem in listenForAnalysisRequest function");
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	protected String makeDecision(String incomingPacketString)
	{
		System.out.println("Inside the decision function at port");
		DecisionPacket incomingPacket = new DecisionPacket();
		incomingPacket.setFieldsFromString(incomingPacketString);
		System.out.println(new StringBuilder("IncomingPacket is \n").append(incomingPacketString).toString());
		System.out.println(incomingPacket.toString());
		// The decision is currently chosen at random
		if(random.nextInt()%2 == 0)
		{
			return "true";
		}
		else
			return "false";
	}
	
	class DecisionThread implements Runnable
	{
		protected Socket incomingSocket = null;
		
		public DecisionThread(Socket clientSocket)
		{
			this.incomingSocket = clientSocket;
		}
		
		@Override
		public void run()
		{
			try
			{
				
				InputStream inputStream = this.incomingSocket.getInputStream();
			    // resolveClass rejects any class other than String before it is loaded, so only a
			    // plain string can be read from the stream.
			    ObjectInputStream objInputStream = new ObjectInputStream(inputStream) {
			    	@Override
			    	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			    	{
			    		if(!String.class.getName().equals(desc.getName()))
			    		{
			    			throw new InvalidClassException(desc.getName(), "Unexpected class in packet stream");
			    		}
			    		return super.resolveClass(desc);
			    	}
			    };
			    System.out.println(new StringBuilder("Packet received from ").append(incomingSocket.getRemoteSocketAddress()).toString());
			    String incomingPacketString = (String)objInputStream.readObject();	
				// Only one object is read, so further input on this connection is closed off.
				this.incomingSocket.shutdownInput();
				OutputStream outputStream = this.incomingSocket.getOutputStream();
				ObjectOutputStream objOutputStream = new ObjectOutputStream(outputStream);
				objOutputStream.reset();
				// The reply is the String returned by makeDecision, written as a single serialized
				// object.
				objOutputStream.writeObject(makeDecision(incomingPacketString));
				outputStream.close();
				objOutputStream.close();
			}
			catch(IOException io_e)
			{
				System.err.println("There has been some issue in listening");
				io_e.printStackTrace();
			}
			catch(ClassNotFoundException e)
			{
				System.err.println("Class not found while casting");
				e.printStackTrace();
			}
			finally
			{
				// Runs on success and on both caught errors, so each accepted socket is closed
				// once its thread finishes.
				try
				{
					this.incomingSocket.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {
		QuateTo backend = new QuateTo(15001);
		backend.listenForAnalysisRequest();
	}

}
