/*
 * Keeps two ten-entry score tables: row 0 is the local table, kept in a single record together
 * with the last name typed, and row 1 is filled from a server reply. insertScore places a new
 * score and opens a name form. Saving that name rewrites the record and then either offers an
 * upload or lists the scores, depending on uploadMode. An upload or an online query is serialized
 * by sendRequest into fields that run reads on a new thread. run posts the bytes and hands the
 * reply, or a built error packet, to handleResponse. That method fills row 1 and lists it, or
 * shows a failure form. The back command restores the screen and displayable recorded by
 * insertScore or showScores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScores extends BaseScreen implements CommandListener,Runnable
{

	public final String defaultServerUrl="http://scores.example/hiscore/in";
	public final String defaultGameCode="PPG";
	public final String defaultPortalCode="DemoPortal";
       
	/**
	 * Each starts equal to its default above, and the constructor replaces it with the trimmed
	 * application property when that property is present.
	 */
	public String portalCode="DemoPortal";
	public String gameCode="PPG";
	public String serverUrl="http://scores.example/hiscore/in";

	public final String recordStoreName="PPG HighScore";
	/**
	 * Placeholder name for empty slots, used both in memory and when a blank record is written.
	 */
	public final String emptyName=Strings.get(16);
	/**
	 * Length of each table row and the number of score/name pairs in the stored record; the read
	 * and write loops all rely on it.
	 */
	public final int maxEntries=10;

        /**
         * Read from an application property. A value of 1 makes a saved local score lead to the
         * upload prompt, and any other value lists the scores directly.
         */
        public static int uploadMode=1;
        /**
         * Row 0 holds local entries and row 1 online entries; showScoreList picks the row with
         * scope.
         */
        public String[][] names;
	public int[][] scores;

	private Command backCommand=new Command(Strings.get(40), Command.BACK, 1);
	/**
	 * saveCommand and uploadCommand share a label, so commandAction tells them apart by object
	 * identity, not by text.
	 */
	private Command saveCommand=new Command(Strings.get(9), Command.BACK, 1);
        private Command uploadCommand=new Command(Strings.get(9), Command.SCREEN, 1);
        private Command skipCommand=new Command(Strings.get(11), Command.BACK, 1);

	/**
	 * Where the back command returns; set by insertScore or showScores and cleared after use.
	 */
	public Displayable returnDisplayable=null;
	public BaseScreen returnScreen=null;

	public Form entryForm;
        /**
         * Index in row 0 of the most recently inserted score; the saved name goes there, and both
         * request types send that entry's name and score.
         */
        public int selectedRank;
	public TextField nameField;
        public String playerName="";

        /**
         * 0 selects the local row and 1 the online row when the list is shown.
         */
        public byte scope;        
        
        /**
         * Filled by sendRequest and read by run on the worker thread, so they must be set before
         * that thread starts.
         */
        private ByteArrayOutputStream requestBuffer;
        private DataOutputStream requestStream;
        private HttpConnection connection;
        public int requestType;
        public String requestUrl;

	public HighScores() throws Exception
	{
            // A non-numeric upload mode makes parseInt throw; the empty catch then keeps
            // uploadMode at 1, while the three code and URL assignments have already taken effect.
            try
            {
                String s;
		s=GameCanvas.midlet.getAppProperty("ProvisionX-Highscore-gameCode");
                if (s!=null) gameCode=s.trim();
		s=GameCanvas.midlet.getAppProperty("ProvisionX-Highscore-portalCode");
                if (s!=null) portalCode=s.trim();
		s=GameCanvas.midlet.getAppProperty("ProvisionX-Highscore-Url");
                if (s!=null) serverUrl=s.trim();

		s=GameCanvas.midlet.getAppProperty("ms-highscoreUpload");
                if (s!=null) uploadMode=Integer.parseInt(s.trim());
            }
            catch (Exception e)
            {
            }

                
		// Both rows start as zero scores with placeholder names, so the tables are complete even
		// if loading the record fails below.
		names=new String[2][maxEntries];
		scores=new int[2][maxEntries];
		for (int i=0;i<maxEntries;i++)
		{
			scores[0][i]=0;
			names[0][i]=emptyName;
                        scores[1][i]=0;
			names[1][i]=emptyName;
		}
		
		RecordStore rs=null;

		try
		{
			rs=RecordStore.openRecordStore(recordStoreName, true);
			// The store must hold exactly one record. With none (a first run) or with several, it
			// is deleted and recreated with a blank table, so record 1 exists for the later
			// setRecord in commandAction.
			if (rs.getNumRecords()!=1)
			{
				rs.closeRecordStore();
				RecordStore.deleteRecordStore(recordStoreName);
				rs=RecordStore.openRecordStore(recordStoreName, true);
				
				// Record layout: maxEntries pairs of int score and UTF name, then one UTF player
				// name; commandAction writes the same layout and the branch below reads it.
				ByteArrayOutputStream bout=new ByteArrayOutputStream();
				DataOutputStream dout=new DataOutputStream(bout);
				for (int i=0;i<maxEntries;i++)
				{
					dout.writeInt(0);
					dout.writeUTF(emptyName);
				}
                                dout.writeUTF(playerName);

				byte bytes[]=bout.toByteArray();
				rs.addRecord(bytes, 0, bytes.length);
				rs.closeRecordStore();
			}
			else
			{
				// Only row 0 is loaded; the online row is not stored.
				ByteArrayInputStream bin=new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream din=new DataInputStream(bin);
				for (int i=0;i<maxEntries;i++)
				{
					scores[0][i]=din.readInt();
					names[0][i]=din.readUTF();
				}
                                playerName=din.readUTF();
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			// If openRecordStore itself failed, rs is still null and the close attempt ends in the
			// empty catch; the tables keep their defaults.
			System.out.println(e.toString());
			e.printStackTrace();
			try { rs.closeRecordStore(); } catch (Exception x) {}
		}		
	}

        /**
         * The upload and skip choices on this form come back through commandAction.
         */
        public void showUploadPrompt()
        {
            Form f=new Form(Strings.get(32));
            f.append(Strings.get(33));
            f.addCommand(uploadCommand);
            f.addCommand(skipCommand);
            f.setCommandListener(this);

            controller.display.setCurrent(f);
        }

	/**
	 * Commands are matched by identity against this object's own Command fields.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command==saveCommand)
		{
			RecordStore rs=null;
			try
			{
				playerName=nameField.getString();
				// An empty name shows a message whose return target is entryForm, and the method
				// returns before the form references are cleared, so the player can try again.
				if (playerName.length()<=0)
				{
					controller.showForm(Strings.get(17), Strings.get(19), entryForm);
					return;
				}
				entryForm=null;
				nameField=null;

				// insertScore has already placed the score at selectedRank; only the name is
				// filled in here.
				names[0][selectedRank]=playerName;

				//save to record store

				rs=RecordStore.openRecordStore(recordStoreName, true);

				ByteArrayOutputStream bout=new ByteArrayOutputStream();
				DataOutputStream dout=new DataOutputStream(bout);
				for (byte i=0;i<maxEntries;i++)
				{
					dout.writeInt(scores[0][i]);
					dout.writeUTF(names[0][i]);
				}
                                // The name is stored after the table, and the constructor restores
                                // it into playerName, which prefills the next name field.
                                dout.writeUTF(playerName);

				byte bytes[]=bout.toByteArray();
				dout.close();
				// This overwrites record 1, which the constructor made sure exists.
				rs.setRecord(1, bytes, 0, bytes.length);

				rs.closeRecordStore();
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
				e.printStackTrace();
				try { rs.closeRecordStore(); } catch (Exception x) {}
			}

                        // This branch runs whether or not the save succeeded.
                        if (uploadMode==1)
                        {
                            showUploadPrompt();
                        }
                        else
                        {
                            showScoreList();
                        }
		}
		else if (command==backCommand)
		{
			// The stored screen and displayable are restored first, then cleared.
			controller.setScene(returnScreen);
			controller.display.setCurrent(returnDisplayable);
	
			returnScreen=null;
			returnDisplayable=null;
		}
                else if (command==uploadCommand)
                {
                    // scope 1 makes a successful reply list the online row; the status form stays
                    // up until handleResponse replaces it from the worker thread.
                    scope=1;
                    Form f=new Form(Strings.get(32));
                    f.append(Strings.get(35));
                    f.setCommandListener(this);

                    controller.display.setCurrent(f);

                    try
                    {
                        // request type 1 submits the score
                        sendRequest(serverUrl,1,gameCode,portalCode,names[0][selectedRank],"group2","" + scores[0][selectedRank],GameScreen.CHARACTER_NAMES[GameScreen.character]);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (command==skipCommand)
                {
                    // Skipping shows the local row.
                    scope=0;
                    showScoreList();
                }
	}

	/**
	 * Both update and paint are empty because this screen shows only forms.
	 */
	public void update() 
	{
	}

	public void paint(Graphics g)
	{
	}

        /**
         * Scans from the top for the first entry strictly below the new score. For example, with
         * scores 500, 300, 300, 0…, a score of 300 passes ranks 0 to 2 and lands at index 3, so
         * ties go below existing entries. When no entry is beaten, false is returned: no form is
         * shown and the return target is not recorded.
         */
        public boolean insertScore(int score,Displayable nextDisplayable,BaseScreen nextScreen)
        {
            for (byte i=0;i<maxEntries;i++)
            {
		if (score>scores[0][i])
		{
			// Copies from the bottom upward so each entry moves before it is overwritten; the last
			// entry drops off and slot i is freed for the new score.
			for (byte j=maxEntries-1;j>i;j--)
			{
				scores[0][j]=scores[0][j-1];
				names[0][j]=names[0][j-1];
			}

			selectedRank=i;
			scores[0][i]=score;

			entryForm=new Form(Strings.get(17));

			String a[]=new String[2];
			// The 1-based rank and the score are passed as arguments for the field label; the name
			// field accepts up to 10 characters.
			a[0]=""+(i+1);
			a[1]=""+score;
			nameField=new TextField(Strings.get(18,a),playerName,10,TextField.ANY);
			entryForm.append(nameField);
			entryForm.addCommand(saveCommand);
			entryForm.setCommandListener(this);
					

			controller.setScene(this);
			controller.display.setCurrent(entryForm);

			// Recorded so that the back command on the score list returns here after the name is
			// saved.
			returnDisplayable=nextDisplayable;
			returnScreen=nextScreen;			
		
			return true;
		}
            }
            return false;
        }
        
        /**
         * scope 0 lists the local row at once. scope 1 shows a waiting form and sends a type 2
         * request that carries the name and score at selectedRank; the list then appears only if
         * handleResponse succeeds.
         */
        public void showScores(byte scope,Displayable nextDisplayable,BaseScreen nextScreen)
        {
            this.scope=scope;
            returnDisplayable=nextDisplayable;
            returnScreen=nextScreen;
            if (this.scope==1)
            {
                Form f=new Form(Strings.get(4));
                f.append(Strings.get(36));
                controller.display.setCurrent(f);
               
                try
                {
                    // request type 2 queries the online scores
                    sendRequest(serverUrl,2,gameCode,portalCode,names[0][selectedRank],"group2","" + scores[0][selectedRank],GameScreen.CHARACTER_NAMES[GameScreen.character]);                        
                }
                catch (Exception e)
                {
                }
            }
            else showScoreList();
        }

	public void showScoreList()
	{
		Form f;
                // The title follows scope, and every row of the chosen table is listed, for
                // example "3. name - 120". Online slots that no reply has filled keep placeholders
                // or older values.
                if (scope==0) f=new Form(Strings.get(3));
                else f=new Form(Strings.get(4));
		for (int i=0;i<maxEntries;i++)
		{
			f.append(""+(i+1)+". "+names[scope][i]+" - "+scores[scope][i]+'\n');
		}
		f.addCommand(backCommand);
		f.setCommandListener(this);

		controller.display.setCurrent(f);
	}

        /**
         * After the 8-byte padding, only return code 1 parses records, shows the list and returns.
         * Any other code, or an exception while parsing, falls through to the failure handling
         * chosen by requestType below.
         */
        public void handleResponse(int requestType,byte[] response)
        {
            //server response packet
            //
            //field: long reserved   //front padding
            //field: int returnCode
            //if returnCode == 1
            //field: int reserved
            //field: UTF reserved
            //field: int numRecords
            //for each numRecord:
            //field: UTF playerName
            //field: UTF playerScore
            try
            {
                DataInputStream din=new DataInputStream(new ByteArrayInputStream(response));
                din.readLong();
                int responseCode=din.readInt();

                switch (responseCode)
                {
                    case 1:
                        int numRecords,score;

                        // Skips the reserved int and string.
                        din.readInt();
                        din.readUTF();

                        numRecords=din.readInt();
                        // Capped at maxEntries to stay within the arrays, and any further records
                        // are left unread; a shorter reply leaves the later rows as they were.
                        if (numRecords>maxEntries) numRecords=maxEntries;
                        for (int i=0;i<numRecords;i++)
                        {
                                names[1][i]=din.readUTF();

                                // Scores arrive as text; a non-numeric one throws, which leads to
                                // the failure path, and the rows already written stay changed.
                                score=Integer.parseInt(din.readUTF());
                                scores[1][i]=score;
                        }

                        showScoreList();

                        return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A failed query shows a message that returns to returnDisplayable; a failed upload
            // shows the upload and skip choices again.
            if (requestType==2)
            {
                controller.showForm(Strings.get(4),Strings.get(37),returnDisplayable);
            }
            else if (requestType==1)
            {
                Form f=new Form(Strings.get(32));
                f.append(Strings.get(34));
                f.addCommand(uploadCommand);
                f.addCommand(skipCommand);
                f.setCommandListener(this);

                controller.display.setCurrent(f);
            }
        }

        /**
         * Serializes the request into requestBuffer as the type, the two codes, then key/value
         * string pairs, and starts a thread running run, which sends it. It throws only before the
         * thread is started.
         */
        public void sendRequest(String url,int requestType,String productCode,String portalCode,String playerName,String scoreGroup,String score,String characterName) throws Exception
        {
            //request packet format
            //field: int requestType
            //field: UTF portalCode
            //field: UTF productCode
            //field: UTF "playerName"
            //field: UTF playerName
            //field: UTF "scoreGroup"
            //field: UTF scoreGroup
            //field: UTF "score"
            //field: UTF score
            //field: UTF "ep-girlName"
            //field: UTF characterName
            //field: UTF "ap-returnScoreGroup"
            //field: UTF scoreGroup
            this.requestType=requestType;
            requestUrl=url;
            
            requestBuffer=new ByteArrayOutputStream();
            requestStream=new DataOutputStream(requestBuffer);
            requestStream.writeInt(requestType);
            requestStream.writeUTF(portalCode);
            requestStream.writeUTF(productCode);
            requestStream.writeUTF("playerName");
            requestStream.writeUTF(playerName);
            requestStream.writeUTF("scoreGroup");
            requestStream.writeUTF(scoreGroup);
            requestStream.writeUTF("score");
            requestStream.writeUTF(score);
            requestStream.writeUTF("ep-girlName");
            requestStream.writeUTF(characterName);
            requestStream.writeUTF("ap-returnScoreGroup");
            requestStream.writeUTF(scoreGroup);

            // The thread starts only after all request fields are set, because run reads
            // requestBuffer, requestUrl and requestType.
            Thread t=new Thread(this);
            t.start();
        }

        /**
         * Lays out a reply that handleResponse can read. After the long, handleResponse reads the
         * first -1 as the return code, which is not 1, so the failure branch runs.
         */
        private byte[] buildErrorPacket(int code,String msg)
        {
            try
            {
                //error response packet format
                //field: long reserved
                //field: int reserved
                //field: int code
                //field: UTF msg
                ByteArrayOutputStream bout=new ByteArrayOutputStream();
                DataOutputStream dout=new DataOutputStream(bout);
                
                dout.writeLong(-1);
                dout.writeInt(-1);
                dout.writeInt(code);
                dout.writeUTF(msg);

                return bout.toByteArray();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Body of the worker thread started by sendRequest. It posts the buffered bytes, reads the
         * reply to end of stream, and then always calls handleResponse on this same thread.
         */
        public void run()
        {
            byte[] data_send,data_recv=null;
            DataInputStream dataStream=null;

                try
                {
                    data_send = requestBuffer.toByteArray();
                    requestBuffer.close();
                    requestStream.close();
                    
                    connection=(HttpConnection)Connector.open(requestUrl);

                    requestUrl=null;

                    connection.setRequestMethod(HttpConnection.POST);
                    // The length is set from the finished payload before the output stream is
                    // opened.
                    connection.setRequestProperty("Content-Length",Integer.toString(data_send.length));
                    connection.setRequestProperty("Connection","close");
                    OutputStream output = connection.openOutputStream();
                    output.write(data_send);
                    output.flush();
                    output.close();

                    dataStream=connection.openDataInputStream();
                
                    int responseCode=connection.getResponseCode();
                    // Any status other than 200 throws with the code as its message, so it is
                    // handled like a network error.
                    if (responseCode!=HttpConnection.HTTP_OK) throw (new Exception("" + responseCode));    

                    int c=0;
                    ByteArrayOutputStream bout=new ByteArrayOutputStream();
                    
                    // Bytes are read one at a time until read returns -1, which marks the end of
                    // the stream.
                    while ((c = dataStream.read()) != -1)
                    {
                        bout.write(c);
                    }
                    data_recv=bout.toByteArray();

                    bout.close();
                    dataStream.close();
                }
                catch (Exception e)
                {
                    // Any failure along the way is replaced by an error packet with code 1001, so
                    // handleResponse always gets bytes in the reply layout.
                    data_recv=buildErrorPacket(1001,e.getMessage());
                    e.printStackTrace();
                }
                finally
                {
                    // The reply stream and the connection are closed on both the success and the
                    // failure path.
                    if (connection!=null)
                    {
                        try
                        {
                            connection.close();
                            if (dataStream!=null) dataStream.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            // This runs after the finally block, so the connection is closed before the reply is
            // handled or forms are changed.
            handleResponse(requestType,data_recv);
        }
}
