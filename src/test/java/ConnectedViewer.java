import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** A viewer started by DvrLiveViewer.main and connected to a stand-in DVR with recordings, for the tests of one class **/
class ConnectedViewer
{
	static ViewerHarness h;
	static DvrLiveViewer v;

	@BeforeAll
	static void connect() throws Exception
	{
		h = new ViewerHarness(true);
		v = h.viewer;
		h.connect();
	}

	@AfterAll
	static void close() throws Exception
	{
		h.close();
	}
}
