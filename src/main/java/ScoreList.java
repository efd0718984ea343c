import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Keeps numberOfScores entries, highest first, in three parallel arrays that share one index.
 * Record 1 of the store named fileSuffix holds them, and a background thread merges in global
 * scores.
 */
public class ScoreList {
	int[] hiScore; 
	String[] hiName;		//player names
	private boolean[] hiType;  	//false=local, true=global
	private String fileSuffix;
	private int numberOfScores;

	 private static final String HIGH_SCORE_URL = "http://scores.example/cgi-bin/hi_score_j2me.cgi"; 
	public static boolean syncDone = true; 
	private SyncThread syncThread;
	public static boolean shutdown = false;

	public ScoreList(int numberOfScores, String fileSuffix, String defaultName) {
		this.numberOfScores = numberOfScores;
		this.fileSuffix = fileSuffix;
		hiScore = new int[this.numberOfScores];
		hiName = new String[this.numberOfScores];
		hiType = new boolean[this.numberOfScores];

		//set defaults
		for (int i = 0; i < this.numberOfScores; i++) {
			hiScore[i] = 0;
			hiName[i] = defaultName;
			hiType[i] = false;
		}

		// Any failure to open, read or write the store is ignored, so the defaults or the values
		// read so far remain.
		try {
			//open file containing the high scores (create if not existing)
			RecordStore rs;
			rs = RecordStore.openRecordStore(this.fileSuffix, true);

			//get scores from file if existing
			if (rs.getNextRecordID() > 1) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
				// Each entry is an int, a UTF name and a boolean, in array order. The count is not
				// stored, so the writers must use this layout.
				for (int i = 0; i < this.numberOfScores; i++) {
					hiScore[i] = dis.readInt();
					hiName[i] = dis.readUTF();
					hiType[i] = dis.readBoolean();
				}
				dis.close();
			}
			else {
				//if not already existing, create a new file
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				for (int i = 0; i < this.numberOfScores; i++) {
					dos.writeInt(hiScore[i]);
					dos.writeUTF(hiName[i]);
					dos.writeBoolean(hiType[i]);
				}
				dos.close();
				byte[] record = baos.toByteArray();

				rs.addRecord(record, 0, record.length);
			}

			rs.closeRecordStore();
		}
		catch (Exception e) {}

		// start sync thread for the global high scores
		syncThread = new SyncThread(this);
		// Each instance starts its own thread, which runs until the static shutdown flag is set.
		syncThread.start();
	}

	public int getScore(int index) {
		return hiScore[index];
	}

	public String getName(int index) {
		return hiName[index];
	}

	//inserts a new high score at the appropriate index
	public void setNewScore(int points, String name) {
		//only insert, if score is a high score at all
		if (points > 0) {
			//check whether the new score is higher than any current stored high score
			for (int i = 0; i < numberOfScores; i++) {
				// A score equal to an existing one goes below it. Points of 0 or less insert
				// nothing and only rewrite the record.
				if (hiScore[i] < points) {
					//if it is, then insert it at the right place and shift all following values
					for (int j = numberOfScores - 1; j > i; j--) {
						hiScore[j] = hiScore[j - 1];
						hiName[j] = hiName[j - 1];
						hiType[j] = hiType[j - 1];
					}

					hiScore[i] = points;
					hiName[i] = name;
					hiType[i] = false;
					break;    //insert only once and leave the loop
				}
			}
		}

		//store the new values in the file
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(fileSuffix, true);

			// the inner loop reuses the counter, so the record is written once
			for (int x = 0; x < numberOfScores; x++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				for (x = 0; x < numberOfScores; x++) {
					dos.writeInt(hiScore[x]);
					dos.writeUTF(hiName[x]);
					dos.writeBoolean(hiType[x]);
				}
				dos.close();
				byte[] record = baos.toByteArray();

				rs.setRecord(1, record, 0, record.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {}
	}

	private String URLencode(String url) {
		// encode characters that are prohibited in URI
		String acceptableChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890.-*_";
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < url.length(); i++) {
			char currentChar = url.charAt(i);
			if (acceptableChars.indexOf(currentChar) > -1) {
				sb.append(currentChar);
			}
			else {
				// A space (0x20) becomes "%20", a tab "%09".
				sb.append((currentChar < 16 ? "%0" : "%") + Integer.toHexString(currentChar));
			}
		}
		return sb.toString();
	}

	//triggers synchronizing with the online high scores
	public void sync() {
		// The thread polls this static flag about once a second.
		syncDone = false;
	}
  
	//thread for getting global high scores
	private static class SyncThread extends Thread {
		private final ScoreList list;
		
		private SyncThread(ScoreList list) {
			this.list = list;
		}

		public void run() {
			//loop: wait for a signal to synchronize and sync when signaled
			while (!shutdown) {
				if (!syncDone) {
					System.out.println("Syncing...");
					byte[] newInfo;
					HttpConnection hc = null;
					InputStream input = null;
          
			
					//construct the request url with the parameters (your cgi should provide these)
					//see HIGH_SCORE_URL for cgi used in this example
					String requestURL = "?game=" + list.fileSuffix + "&maxScores=" + list.numberOfScores;
					// Only local entries are sent, so the numbering stays unbroken. Local entries
					// at indexes 0 and 2 become score0 and score1.
					int z = 0;    // index for the "new" hi scores that are on server
					for (int i = 0; i < list.numberOfScores; i++) {
						if (list.hiType[i] == true) {
							continue;  // ignore server's high scores
						}
						// The score part uses z before the z++ in the name part, so the pair
						// shares one number.
						requestURL = requestURL + "&score" + z + "=" + list.hiScore[i] +
								"&name" + z++ + "=" + list.URLencode(list.hiName[i]);
					}
					try {
            
						// create connection to server
						hc = (HttpConnection)Connector.open(HIGH_SCORE_URL + requestURL,
								Connector.READ_WRITE);
						hc.setRequestProperty("User-Agent","Game Client V0.1");
						hc.setRequestProperty("Connection", "close");
						hc.setRequestMethod(HttpConnection.GET);

						input = hc.openInputStream();
			

						//the server will send a text file with the global high scores (name, score, name, score...)
						//each entry separated by linefeed (\n)
						if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
							//get file size
							int length = (int)hc.getLength();
					
							//check whether the file size could be obtained from the http header
							if (length <= 0) {
								//if no length info available, read byte by byte and store bytes in a dynamic
								//output stream (ByteArrayOutputstream)
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								int ch;
								while ((ch = input.read()) != -1) {
									baos.write(ch);
								}
								newInfo = baos.toByteArray();
							}
							else {
								newInfo = new byte[length];
								// A read may return fewer bytes than asked, so it goes on until all have come.
								int off = 0, n;
								while (off < length && (n = input.read(newInfo, off, length - off)) != -1) {
									off += n;
								}
							}

							String data = new String(newInfo);

							//the received file contains the name and score of the global high scores in each line, separated with \n
							//these values are now placed in the global high score array (the online high scores are marked as "true" type)
							int pastEndPos = -1;
							int indexOfReturn;
							// Lines alternate name, then score, and each needs a closing linefeed.
							// When a pair is incomplete, that entry and all later ones keep their
							// old values.
							for (int i = 0; i < list.numberOfScores; i++) {
								indexOfReturn = data.indexOf("\n", pastEndPos + 1);
								if (indexOfReturn == -1) {
									break;
								}
								String name = data.substring(pastEndPos + 1, indexOfReturn);
								pastEndPos = indexOfReturn;

								indexOfReturn = data.indexOf("\n", pastEndPos + 1);
								if (indexOfReturn == -1) {
									break;
								}
								list.hiName[i] = name;
								try {
									list.hiScore[i] = Integer.parseInt(data.substring(pastEndPos + 1, indexOfReturn));
								}
								catch (NumberFormatException e) {
									// A score line that is not an integer counts as 0.
									list.hiScore[i] = 0;
								}
								pastEndPos = indexOfReturn;
								// Server entries are marked so the next upload leaves them out.
								list.hiType[i] = true;
							}
							// This inserts nothing and only writes the merged arrays to record 1.
							list.setNewScore(0, "");
						}
					}
					catch (Throwable t) {}
					finally {
						// close the connections, also after a failed request
						try {
							if (input != null) {
								input.close();
							}
							if (hc != null) {
								hc.close();
							}
						}
						catch (Exception e) {}
					}
					// This is set even after a failed request, so nothing retries until sync() is
					// called again.
					syncDone = true;
					System.gc();    //start garbage collection
				}
        
				//let the thread sleep for some time and allow the GC to do its work cleaning up
				try {
					Thread.sleep(1000);
				}
				catch (Exception e) {}
			}
		}
	}
}
