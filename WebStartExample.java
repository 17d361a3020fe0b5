import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;

/**
 * Does the Web Start host's part of a second launch, and no more: it serves a
 * SingleInstanceService, starts the download manager's main, then hands the running window a new
 * activation with the URLs given here, as Web Start does when the program is launched again.
 *
 *   java -cp target/sdm.jar:/usr/share/icedtea-web/javaws.jar WebStartExample.java URL1 URL2
 */
public class WebStartExample {

    static SingleInstanceListener listener;

    public static void main(String[] args) throws Exception {
        SingleInstanceService service = new SingleInstanceService() {
            public void addSingleInstanceListener(SingleInstanceListener l) { listener = l; }
            public void removeSingleInstanceListener(SingleInstanceListener l) { listener = null; }
        };
        ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
            public Object lookup(String name) { return service; }
            public String[] getServiceNames() { return new String[] {"javax.jnlp.SingleInstanceService"}; }
        });
        com.sun.sdm.SunDownloadManager.main(new String[0]);
        Thread.sleep(2000);
        listener.newActivation(args);
    }
}
