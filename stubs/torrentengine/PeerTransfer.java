// Stand-in for the torrent engine's peer-to-peer transfer, which no registry serves: "fetches" the chosen files of a
// torrent into the download folder (zero bytes, in steps, on its own thread) and reports the bytes as it goes.
package torrentengine;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

public class PeerTransfer {
    public interface Listener {
        void onProgress(long done, long total, boolean finished, boolean ok);
    }

    private static final long STEP = 256 * 1024;

    public static void start(final File dir, final List<String> paths, final List<Long> sizes, final Listener listener) {
        new Thread(() -> {
            long total = 0, done = 0;
            for (long s : sizes) total += s;
            try {
                for (int i = 0; i < paths.size(); i++) {
                    File f = new File(dir, paths.get(i));
                    f.getParentFile().mkdirs();
                    try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
                        for (long have = 0; have < sizes.get(i); ) {
                            have = Math.min(sizes.get(i), have + STEP);
                            out.setLength(have);
                            listener.onProgress(done + have, total, false, true);
                            Thread.sleep(5);
                        }
                    }
                    done += sizes.get(i);
                }
                listener.onProgress(done, total, true, true);
            } catch (Exception e) {
                listener.onProgress(done, total, true, false);
            }
        }).start();
    }
}
