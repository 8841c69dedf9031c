/*
 * Keeps a fixed-size, file-backed cache of byte arrays, keyed by a string plus an integer
 * category, that treats the file as a ring of 128-byte blocks: new objects are written at a moving
 * write head and, after it wraps, over the oldest data. getInstance hands out one open instance
 * per file name, and lookups go through an in-memory map from key hash and category to entry
 * records holding block position, write cycle, hit count and size. Each write appends header, key,
 * value and description at the head and buffers the entry in blockBuffer, a memory copy of the
 * next 11-block index region. rotateBlocks flushes that region to disk when it is full, on close
 * and before a wrap, which bumps the cycle. On open, loadFile rebuilds the map by following the
 * on-disk index chain and rescanning blocks written after the last flushed index; one read-write
 * lock guards the map, the write state and the shared buffers.
 */
package unnamed;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.taobao.cache.CacheStatistics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * file layout description (blocks of 128 bytes):
 * +===================================================+
 * |file info|field          | format
 * |(block 0)|magic          | 4byte int
 * |         |totalBlocks    | 4byte int
 * |         |cycle          | byte
 * |         |blockSize      | 4byte int
 * +===================================================+
 * |obj index|field          | format
 * |(11      |magic          | 4byte int
 * | blocks) |cycle          | byte
 * |         |item count     | byte
 * |         |prevIndex      | 4byte int
 * |         |nextIndex      | 4byte int
 * |         |reserved       | 8byte long
 * |         |items          | 22 bytes each
 * +===================================================+
 * |object 1 |object 1 header| 25 bytes
 * |         |object 1 key   | key length(max 1024byte)
 * |         |object 1 value | value length
 * |         |object 1 desc  | description length
 * +===================================================+
 * |object 2 |...            | each object starts on a block
 * +===================================================+
 * the next object index follows the last object listed by the previous one.
 * value and description together are at most 5M.
 */

public class ChocolateCache {
    /**
     * One open cache per file name in this process; getInstance and close only touch it while
     * holding the class monitor, so two instances for one file are not opened side by side here.
     */
    public static Map<String, ChocolateCache> instances = new HashMap<String, ChocolateCache>();
    /**
     * Relocation tuning read by shouldRelocate: every sizeDivisor (3) hits earn one step, capped
     * at maxRelocateCount (10) steps, and each step lets an entry be rescued from relocateFactor
     * (50) average object sizes ahead of the write head.
     */
    private final int relocateFactor = 50;
    private final int sizeDivisor = 3;
    private final int maxRelocateCount = 10;
    /**
     * A quarter of totalBlocks, set at the end of open; an entry farther than this many blocks
     * ahead of the write head is not relocated, whatever its hit count.
     */
    private int relocateWindow;
    private File file;
    private RandomAccessFile raf;
    /**
     * Exclusive lock on the whole file taken by open; without it open fails, so a second process
     * cannot open the same file while this one holds it.
     */
    private FileLock fileLock;
    /**
     * Live write state: startBlock is where the pending index will be flushed, currentBlock is the
     * next free block for object data (the write head), prevBlock is the last flushed index and
     * cycle counts wraps. Of these only cycle reaches disk, next to magic, totalBlocks and
     * blockSize.
     */
    CacheInfo header;
    private String fileName;
    private FileChannel channel;
    /**
     * Maps key.hashCode to a map from category to entry. Different keys with the same hashCode
     * share one slot, so an entry appended later for the same category takes the place of the
     * earlier one.
     */
    private SparseArray<SparseArray<CacheObject>> objectIndex;
    /**
     * totalBytes and objectCount sum the sizes and count the entries with a non-zero size that
     * enter the map; they are only increased, and their ratio is the average object size used by
     * shouldRelocate.
     */
    private long totalBytes;
    private long objectCount;
    /**
     * When true, shouldRelocate answers false, so entries are overwritten strictly in write order.
     */
    private boolean fifo = false;
    /**
     * Set by close; open returns false once it is set, so a closed instance stays closed and
     * getInstance builds a new one.
     */
    private boolean closed = false;
    /**
     * Optional; while null, get and write record no timings.
     */
    private CacheStatistics statistics;
    /**
     * Guards the map, the header, blockBuffer, headerBuffer and the channel position. Lookups take
     * the write lock too, because they change the map.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Mirror of the index region that will be written at header.startBlock: a 22-byte index
     * header, then up to 63 entries of 22 bytes ((1408 - 22) / 22). Its position is where the next
     * entry goes; loadFile also uses it as scratch while reading.
     */
    private ByteBuffer blockBuffer = ByteBuffer.allocate(ObjectIndex.size);
    /**
     * Scratch for one 25-byte object header, used by write under the write lock and by loadFile
     * during open.
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(ObjectHeader.headerSize);
    /**
     * Recycles 1024-byte scratch buffers for keys and headers, so reads and writes do not allocate
     * one each time.
     */
    private BufferPool bufferPool = new BufferPool();

    /**
     * getInstance creates instances and opens them; a bare instance has no file until open runs.
     */
    protected ChocolateCache() {
    }

    /**
     * Returns the shared instance for fileName, opening it on first use. It returns null for an
     * empty name, a size under 1 MiB or a failed open, for example when another process holds the
     * file lock. size only matters on the first open; a later call with another size gets the
     * existing instance unchanged.
     */
    public synchronized static ChocolateCache getInstance(String fileName, int size) {
        ChocolateCache ret = null;
        if (TextUtils.isEmpty(fileName)) {
            Log.e("ChocolateCache", "fileName is null");
            return ret;
        }
        if (size < CacheInfo.MIN_SIZE) {
            Log.e("ChocolateCache", "size must larger than" + (CacheInfo.MIN_SIZE));
            return ret;
        }
        ret = instances.get(fileName);
        if (ret == null) {
            ret = new ChocolateCache();
            if (ret.open(fileName, size))
                instances.put(fileName, ret);
            else
                ret = null;
        }
        return ret;
    }

    /**
     * The statistics object is swapped under the write lock, so it cannot change while get or
     * write is recording into it.
     */
    public void setStatistics(CacheStatistics stat) {
        try {
            lock.writeLock().lock();
            this.statistics = stat;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Removes the instance from the registry, then under the write lock marks it closed and
     * flushes pending index entries with rotateBlocks(false) before releasing the file lock and
     * closing the file. Without that flush, entries written since the last index could only be
     * found again by loadFile's rescan.
     */
    public void close() {
        synchronized (ChocolateCache.class) {
            instances.remove(fileName);
            try {
                lock.writeLock().lock();
                closed = true;
                rotateBlocks(false);
                try {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                } catch (IOException e) {
                    Log.e("ChocolateCache", "close file failed : on close cosscache :" + e.getMessage());
                }
                // The map and pooled buffers are dropped; because closed is set, this instance
                // cannot be opened again.
                objectIndex.clear();
                bufferPool.clear();
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * Called from write under the write lock. If the cache file has vanished from disk, the old
     * handles are closed and open creates a new, empty file of the same block count, so the cached
     * data is gone and the map starts empty.
     */
    private void recoverIfDeleted() {
        if (!file.exists()) {
            Log.w("ChocolateCache", "CossCache: " + fileName + " has been delete & recovering");
            try {
                if (fileLock != null) {
                    fileLock.release();
                }
                if (raf != null) {
                    raf.close();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                Log.e("ChocolateCache", "close file failed : on delete event: " + e.getMessage());
            }
            // totalBlocks * BLOCK_SIZE reproduces the current size, which align inside open leaves
            // unchanged.
            if (!open(fileName, header.totalBlocks * CacheInfo.BLOCK_SIZE)) {
                Log.w("ChocolateCache", "reinit failed : on delete event");
                // close takes the write lock again here; ReentrantReadWriteLock lets the holding
                // thread re-enter it.
                close();
            }
        }
    }

    /**
     * Sizes the cache, creates the file and its parent folders if needed, takes the exclusive file
     * lock, rebuilds the map with loadFile and re-appends objects written after the last flushed
     * index. It returns false on a closed instance or when the lock cannot be taken.
     */
    private boolean open(String fileName, int size) {
        if (closed)
            return false;
        long startAt = System.nanoTime();
        this.fileName = fileName;
        file = new File(fileName);
        File parent = new File(file.getParent());
        parent.mkdirs();
        // Defaults for an empty cache: first index at block 1, first object right after the 11
        // index blocks at block 12.
        header = new ChocolateCache.CacheInfo();
        header.startBlock = 1;
        header.prevBlock = 0;
        header.currentBlock = CacheInfo.TOTAL_INDEX_BLOCKS + 1;
        header.cycle = 0;
        header.blockSize = CacheInfo.BLOCK_SIZE;
        // Example: a requested 1,000,000 bytes align up to 1,000,064, giving 7,813 blocks;
        // anything above 1 GiB is capped at 8,388,608 blocks.
        size = align(size, CacheInfo.BLOCK_SIZE);
        if (size > CacheInfo.MAX_SIZE) {
            size = CacheInfo.MAX_SIZE;
        }
        header.totalBlocks = size / CacheInfo.BLOCK_SIZE;
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("ChocolateCache", "create file failed: " + e.getMessage());
                return false;
            }
        }
        try {
            raf = new RandomAccessFile(file.getAbsolutePath(), "rw");
            channel = raf.getChannel();
        } catch (Exception e) {
            Log.e("ChocolateCache", "open file failed: " + e.getMessage());
        }
        try {
            if (channel != null) {
                // tryLock returns null when another program holds an overlapping lock, so the
                // second opener fails at once instead of waiting.
                fileLock = channel.tryLock();
            }
        } catch (IOException e) {
            Log.e("ChocolateCache", "lock file failed: " + e.getMessage());
        }
        if (fileLock == null) {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                Log.e("ChocolateCache", "close file failed: on lock failed " + e.getMessage());
            }
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                Log.e("ChocolateCache", "close file failed: on lock failed " + e.getMessage());
            }
            return false;
        }
        Log.d("ChocolateCache", "lock success process is " + android.os.Process.myPid());
        // A fresh map, so a reopen from recoverIfDeleted starts with no entries; 1024 is only a
        // capacity hint.
        objectIndex = new SparseArray<SparseArray<CacheObject>>(1024);
        Vector<CacheObject> needRecover = loadFile();
        // loadFile may have used blockBuffer as scratch, so the pending index restarts empty, with
        // entries written after its 22-byte header.
        blockBuffer.position(ObjectIndex.indexSize);
        // Objects returned by loadFile were written after the last flushed index, so their entries
        // existed only in memory; appending them puts them into the pending index again, flushing
        // it if it fills.
        if (needRecover != null)
            for (CacheObject object : needRecover) {
                appendObject(object);
            }
        try {
            // A file left by a larger configuration is cut down to the current block count.
            if (channel.size() > header.totalBlocks * CacheInfo.BLOCK_SIZE) {
                Log.d("ChocolateCache", "file to be set smaller:to truncate file");
                channel.truncate(header.totalBlocks * CacheInfo.BLOCK_SIZE);
            }
        } catch (IOException e) {
            Log.e("ChocolateCache", "file to be set smaller:to truncate file failed: " + e.getMessage());
        }
        // loadFile keeps the smaller of the stored and requested block counts; a larger request is
        // restored here, so totalBlocks ends as the requested size after alignment and capping.
        if (size / CacheInfo.BLOCK_SIZE > header.totalBlocks) {
            Log.d("ChocolateCache", "file to be set larger");
            header.totalBlocks = size / CacheInfo.BLOCK_SIZE;
        }
        // Example: 8,192 blocks (1 MiB) give a window of 2,048 blocks.
        relocateWindow = header.totalBlocks / 4;
        long finishAt = System.nanoTime();
        Log.i("ChocolateCache", "chocloate cache item num : " + objectIndex.size() + "init time cost: " + (finishAt - startAt) / (1000 * 1000));
        return true;
    }

    /**
     * Rebuilds objectIndex and the write state from disk. It returns the same-cycle objects found
     * after the last flushed index, which open must re-append, or null when there are none. A file
     * that is too short, lacks the magic, has another block size or has an unreadable first index
     * is truncated and restarted with a fresh file info block and an empty index.
     */
    private Vector<CacheObject> loadFile() {
        boolean cleaned = false;
        try {
            // smaller than file info plus the first index: nothing to load
            if (channel.size() <= (CacheInfo.TOTAL_INDEX_BLOCKS + 1) * CacheInfo.BLOCK_SIZE) {
                channel.truncate(0);
                cleaned = true;
            }
        } catch (IOException e) {
            Log.e("ChocolateCache", "clean file failed: on load file " + e.getMessage());
        }
        if (!cleaned) {
            try {
                boolean needBackward = false;
                // Block 0 is read into the last 128 bytes of blockBuffer (position 1,280 of
                // 1,408); only its first 13 bytes are parsed.
                blockBuffer.position(blockBuffer.capacity() - CacheInfo.BLOCK_SIZE);
                long len = channel.read(blockBuffer, 0);
                if (len < CacheInfo.BLOCK_SIZE) {
                    Log.w("ChocolateCache", "load file failed: on read info");
                } else {
                    blockBuffer.position(blockBuffer.capacity() - CacheInfo.BLOCK_SIZE);
                    CacheInfo info = CacheInfo.read(blockBuffer);
                    if (info.magic != CacheInfo.MAGIC_DEFAULT) {
                        Log.w("ChocolateCache", "load file failed: not a cosscache file");
                    } else if (info.blockSize != CacheInfo.BLOCK_SIZE) {
                        Log.w("ChocolateCache", "load file failed: err file info");
                    } else {
                        // A file built for more blocks than now requested is treated as the
                        // smaller size; blocks past the new end are no longer reached and open
                        // truncates them.
                        if (info.totalBlocks > header.totalBlocks) {
                            Log.d("ChocolateCache", "file to be set smaller");
                            info.totalBlocks = header.totalBlocks;
                        }
                        // startBlock and currentBlock copied from info are still zero here; the
                        // chain walk below sets them before they are used.
                        CacheInfo.copyTo(info, header);
                        blockBuffer.position(0);
                        int nextIndex = 0;
                        // The whole first index region, blocks 1 to 11 (1,408 bytes), is read;
                        // readIndex adds its entries to the map, replacing any already there.
                        len = channel.read(blockBuffer, CacheInfo.BLOCK_SIZE);
                        if (len < blockBuffer.capacity()) {
                            Log.w("ChocolateCache", "load file failed: on read first index");
                        } else {
                            int preIndex;
                            blockBuffer.position(0);
                            ObjectIndex firstIndex = readIndex(blockBuffer, true);
                            if (firstIndex != null) {
                                // When the first index holds entries, block 1 counts as the
                                // previous index for the back-link check, so the next index must
                                // name 1 as its prevIndex.
                                if (firstIndex.count != 0 && firstIndex.nextIndex != CacheInfo.TOTAL_INDEX_BLOCKS) {
                                    nextIndex = 1;
                                }
                                preIndex = firstIndex.prevIndex;
                                // The index at block 1 carries in prevIndex the last index flushed
                                // in the previous cycle; a value past the index region means that
                                // cycle left indexed data that may still lie ahead of the write
                                // head.
                                if (preIndex >= CacheInfo.TOTAL_INDEX_BLOCKS + 1) {
                                    needBackward = true;
                                }
                                // follow the index chain forward to find the current write position
                                do {
                                    // Each pass treats the index just read as flushed: prevBlock
                                    // becomes its block, the pending index goes where it said the
                                    // next one would be, and the write head sits 11 blocks after
                                    // that. Example: an index at block 1 with nextIndex 300 leaves
                                    // startBlock 300 and currentBlock 311.
                                    header.prevBlock = nextIndex;
                                    nextIndex = firstIndex.nextIndex;
                                    header.startBlock = nextIndex < 1 ? 1 : nextIndex;
                                    header.currentBlock = nextIndex + CacheInfo.TOTAL_INDEX_BLOCKS;
                                    // A head capped at totalBlocks makes the next write wrap.
                                    header.currentBlock = header.currentBlock > info.totalBlocks ? info.totalBlocks : header.currentBlock;
                                    // A nextIndex of 1 or less marks the empty index written at
                                    // creation or at a wrap, so nothing follows it.
                                    if (nextIndex <= 1) {
                                        break;
                                    }
                                    // A chain reaching the end of the file means the current cycle
                                    // has covered all of it, so no previous-cycle indexes are left
                                    // to read.
                                    if (nextIndex >= info.totalBlocks) {
                                        needBackward = false;
                                        break;
                                    }
                                    blockBuffer.position(0);
                                    len = channel.read(blockBuffer, nextIndex * CacheInfo.BLOCK_SIZE);
                                    // A short read means the file ends before a full index region
                                    // at that block, so no flushed index can be there.
                                    if (len < blockBuffer.capacity()) {
                                        break;
                                    }
                                    blockBuffer.position(0);
                                    firstIndex = readIndex(blockBuffer, true);
                                } while (firstIndex != null && nextIndex < firstIndex.nextIndex && firstIndex.prevIndex == header.prevBlock && nextIndex > 1);
                                // Walks the previous cycle's indexes backwards from its last one,
                                // loading their entries, while they lie at or beyond the pending
                                // index. tmpIndex ends as the lowest such index block, the end of
                                // the rescan below; if none is read it stays totalBlocks.
                                if (needBackward) {
                                    int tmpIndex = header.totalBlocks;
                                    while (preIndex > 1 && preIndex < info.totalBlocks && preIndex >= header.startBlock) {
                                        blockBuffer.position(0);
                                        len = channel.read(blockBuffer, preIndex * CacheInfo.BLOCK_SIZE);
                                        if (len < blockBuffer.capacity()) {
                                            break;
                                        }
                                        blockBuffer.position(0);
                                        firstIndex = readIndex(blockBuffer, true);
                                        if (firstIndex == null) {
                                            break;
                                        }
                                        tmpIndex = preIndex;
                                        preIndex = firstIndex.prevIndex;
                                    }
                                    preIndex = tmpIndex;
                                }
                                // Without a previous-cycle bound the rescan runs to the end of the
                                // file. Example: a 200,000-byte file gives (200000 + 127) / 128 =
                                // 1,563 blocks.
                                if (preIndex == 0) {
                                    preIndex = (int) ((channel.size() + CacheInfo.BLOCK_SIZE - 1) / CacheInfo.BLOCK_SIZE);
                                }
                                // Nothing lies between the pending index and the bound, so no
                                // object was written after the last flush.
                                if (preIndex <= header.startBlock) {
                                    return null;
                                }
                                Log.d("ChocolateCache", "recover data index: start: " + header.startBlock + " end: " + preIndex);
                                // recheck data
                                ByteBuffer buffer = bufferPool.acquire();
                                // 63 is the number of entries one index region holds.
                                Vector<CacheObject> needRecover = new Vector<CacheObject>(63);
                                // Steps through blocks from the pending index position up to the
                                // bound. A block that starts with a valid object header is taken
                                // as an object and skipped whole; any other block is skipped
                                // alone. Same-cycle objects came after the last flush and are
                                // returned for re-appending; entries from other cycles only fill
                                // map slots that the indexes left empty.
                                for (int i = header.startBlock; i < preIndex; ) {
                                    headerBuffer.position(0);
                                    len = channel.read(headerBuffer, i * CacheInfo.BLOCK_SIZE);
                                    headerBuffer.position(0);
                                    ObjectHeader objHeader = ObjectHeader.read(headerBuffer);
                                    if (objHeader != null && objHeader.keyLength != 0 && objHeader.magic == ObjectHeader.MAGIC_DEFAULT) {
                                        // The key bytes go to the start of a pooled buffer, which
                                        // is where ObjectHeader.readKey decodes from.
                                        ByteBuffer keyBuf = ByteBuffer.wrap(buffer.array(), 0, objHeader.keyLength);
                                        len = channel.read(keyBuf, i * CacheInfo.BLOCK_SIZE + ObjectHeader.headerSize);
                                        if (len == objHeader.keyLength) {
                                            keyBuf.position(0);
                                            ObjectHeader.readKey(keyBuf, objHeader.keyLength, objHeader);
                                            CacheObject object = ObjectHeader.createObject(objHeader, i);
                                            if (objHeader.cycle == header.cycle) {
                                                needRecover.add(object);
                                            } else {
                                                addToIndex(object, false, null);
                                            }
                                        }
                                        // Example: a 25-byte header, a 10-byte key, a 200-byte
                                        // value and no description take (235 + 127) / 128 = 2
                                        // blocks.
                                        int length = (ObjectHeader.headerSize + objHeader.keyLength + objHeader.valueLength + objHeader.descLength + CacheInfo.BLOCK_SIZE - 1) / CacheInfo.BLOCK_SIZE;
                                        i += length;
                                        if (objHeader.cycle == header.cycle) {
                                            // The write head ends just past the last same-cycle
                                            // object found, so later writes go after it.
                                            header.currentBlock = i;
                                        }
                                    } else {
                                        i++;
                                    }
                                }
                                bufferPool.release(buffer);
                                return needRecover;
                            } else {
                                Log.w("ChocolateCache", "load file failed: on parse first index");
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("ChocolateCache", "load file failed: " + e.getMessage());
            }
        }
        try {
            channel.truncate(0);
        } catch (IOException e) {
            Log.e("ChocolateCache", "clean file failed: on load file " + e.getMessage());
        }
        // The emptied file starts over: its first index at block 1, objects after it.
        header.startBlock = 1;
        header.prevBlock = 0;
        header.currentBlock = CacheInfo.TOTAL_INDEX_BLOCKS + 1;
        try {
            // Truncating to 0 moved the channel position to 0, so this unpositioned write starts
            // the file with block 0's info and the empty index header at block 1, 150 bytes in
            // all.
            if (channel.size() == 0) {
                blockBuffer.position(0);
                CacheInfo.write(blockBuffer, header);
                blockBuffer.position(CacheInfo.BLOCK_SIZE);
                ObjectIndex index = new ObjectIndex();
                index.nextIndex = 1;
                index.count = 0;
                index.cycle = 0;
                index.prevIndex = 0;
                ObjectIndex.write(blockBuffer, index);
                channel.write(ByteBuffer.wrap(blockBuffer.array(), 0, blockBuffer.position()));
            }
        } catch (IOException e) {
            Log.e("ChocolateCache", "write coss header failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Parses an index header and, if its count fits one region (at most 63 entries, as (63 + 1) *
     * 22 = 1408), adds each entry to the map, replacing existing ones when loadData is true. It
     * returns null for a wrong magic or a larger count. Entries are added before the caller checks
     * whether the index belongs to the chain.
     */
    private ObjectIndex readIndex(ByteBuffer buffer, boolean loadData) {
        ObjectIndex index;
        index = ObjectIndex.read(buffer);
        if (index != null && (index.count + 1) * CacheObject.entrySize <= ObjectIndex.size) {
            for (int i = 0; i < index.count; ++i) {
                CacheObject object = CacheObject.read(buffer);
                addToIndex(object, loadData, index);
            }
        } else {
            index = null;
        }
        return index;
    }

    /**
     * Drops entries with key hash 0, a block past the end, or a cycle that differs from the index
     * they came from; index is null for entries not read from an index. A key whose hashCode is 0,
     * such as the empty string, therefore stays out of the map. When replace is false an existing
     * entry for the same hash and category is kept.
     */
    private void addToIndex(CacheObject object, boolean replace, ObjectIndex index) {
        if (object == null || object.keyHash == 0) {
            Log.e("ChocolateCache", "err hashcode 0: on load file");
            return;
        }
        if (object.blockIndex >= header.totalBlocks
                || (index != null && object.cycle != index.cycle)) {
            Log.e("ChocolateCache", "err object: on load file");
            return;
        }
        if (object.size != 0) {
            totalBytes += object.size;
            ++objectCount;
        }
        SparseArray<CacheObject> objs = objectIndex.get(object.keyHash);
        if (objs == null) {
            objs = new SparseArray<CacheObject>(1);
            objectIndex.put(object.keyHash, objs);
        }
        if (objs.get(object.category) == null || replace) {
            objs.put(object.category, object);
        }
    }

    /**
     * Rounds src up to a multiple of align, which must be a power of two. Example: align(1000,
     * 128) = 1127 & ~127 = 1024.
     */
    private int align(int src, int align) {
        return (align - 1 + src) & ~(align - 1);
    }

    /**
     * Returns value and description for key and category, or null when absent, expired, unreadable
     * or closed. The stored key length must equal the byte length of key, and value plus
     * description must fit in 5 MiB. Each successful read raises the entry's hit count, which
     * comes back as accessCount.
     */
    public CacheResult get(String key, int category) {
        if (key == null) {
            return null;
        }
        CacheResult ret = null;
        CacheObject object = null;
        long startAt = 0;
        try {
            // The write lock, as for getCategories and contains: a lookup changes the index
            // (drops expired or empty entries, counts hits), which two readers must not do at once.
            lock.writeLock().lock();
            // A deleted file gives a miss here; only write rebuilds it.
            if (!closed && file.exists()) {
                startAt = System.nanoTime();
                final int hash = key.hashCode();
                SparseArray<CacheObject> objs = objectIndex.get(hash);
                if (objs != null) {
                    // An empty category map for this hash is dropped when found.
                    if (objs.size() == 0) {
                        objectIndex.remove(hash);
                    } else {
                        object = objs.get(category);
                        if (object != null) {
                            // Expiry depends on the write head, not on time: an entry the head has
                            // passed again is removed.
                            if (isExpired(object)) {
                                objs.remove(category);
                            } else {
                                // Block index times 128 gives the object's byte offset; header,
                                // key, value and description follow one another from there.
                                int fpos = object.blockIndex * CacheInfo.BLOCK_SIZE;
                                ByteBuffer buffer = bufferPool.acquire();
                                try {
                                    // header goes to the end of the buffer, the key right before the end
                                    buffer.position(buffer.capacity() - ObjectHeader.headerSize);
                                    int len = channel.read(buffer, fpos);
                                    if (len != ObjectHeader.headerSize) {
                                        Log.w("ChocolateCache", "read cache header failed");
                                        return ret;
                                    }
                                    buffer.position(buffer.capacity() - ObjectHeader.headerSize);
                                    ObjectHeader cacheHeader = ObjectHeader.read(buffer);
                                    if (cacheHeader == null
                                            || cacheHeader.keyLength != ObjectHeader.keyBytes(key).length
                                            || cacheHeader.valueLength + cacheHeader.descLength > CacheInfo.MAX_VALUE_LEN
                                            || cacheHeader.keyLength > CacheInfo.MAX_KEY_LEN) {
                                        Log.w("ChocolateCache", "err cache data");
                                        return ret;
                                    }
                                    // The key, at most 1,024 bytes, fills the tail of the
                                    // 1,024-byte buffer and overwrites the header just parsed,
                                    // which is no longer needed.
                                    buffer.position(buffer.capacity() - cacheHeader.keyLength);
                                    len = channel.read(buffer, fpos + ObjectHeader.headerSize);
                                    if (cacheHeader.keyLength != len) {
                                        Log.w("ChocolateCache", "read cache key err");
                                        return ret;
                                    }
                                    ByteBuffer keyBuffer = ByteBuffer.wrap(buffer.array(), buffer.capacity() - cacheHeader.keyLength, cacheHeader.keyLength);
                                    ObjectHeader.readKey(keyBuffer, cacheHeader.keyLength, cacheHeader);
                                    // Value and description get fresh arrays, since they are
                                    // handed to the caller.
                                    ByteBuffer valueBuffer = ByteBuffer.allocate(cacheHeader.valueLength);
                                    len = channel.read(valueBuffer, fpos + ObjectHeader.headerSize + cacheHeader.keyLength);
                                    if (len != cacheHeader.valueLength) {
                                        Log.w("ChocolateCache", "read data failed");
                                        return ret;
                                    }
                                    ByteBuffer desBuffer = ByteBuffer.allocate(cacheHeader.descLength);
                                    len = channel.read(desBuffer, fpos + ObjectHeader.headerSize + cacheHeader.keyLength + cacheHeader.valueLength);
                                    if (len != cacheHeader.descLength) {
                                        Log.w("ChocolateCache", "read description failed");
                                        return ret;
                                    }
                                    ret = new CacheResult();
                                    ret.value = valueBuffer.array();
                                    ret.description = desBuffer.array();
                                    ret.accessCount = object.incrementHits();
                                } catch (IOException e) {
                                    Log.e("ChocolateCache", "read cache failed: " + e.getMessage());
                                } finally {
                                    bufferPool.release(buffer);
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // A hit on an entry close to the write head is written again; in that case the read
            // statistics are recorded after the rewrite rather than here.
            boolean needWrite = false;
            if (object != null && shouldRelocate(object) && ret != null) {
                needWrite = true;
            } else if (statistics != null) {
                if (ret != null) {
                    long finishAt = System.nanoTime();
                    finishAt = (finishAt - startAt) / 1000000;
                    statistics.readPerformace(finishAt);
                    statistics.hitProportion(true);
                } else {
                    statistics.hitProportion(false);
                }
            }

            lock.writeLock().unlock();
            // The lock is released before write runs, which takes it again.
            if (needWrite) {
                // write the entry again at the current block so it is not overwritten soon
                write(key, category, ret.value, ret.description, true);

                // Statistics are read under the read lock, since setStatistics may have replaced
                // them in the meantime.
                try {
                    lock.readLock().lock();
                    if (statistics != null && ret != null) {
                        long finishAt = System.nanoTime();
                        finishAt = (finishAt - startAt) / 1000000;
                        statistics.readPerformace(finishAt);
                        statistics.hitProportion(true);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        }
        return ret;
    }

    /**
     * Not guarded by the lock; shouldRelocate reads it on each get.
     */
    public void setFifo(boolean fifo) {
        this.fifo = fifo;
    }

    /**
     * Distance is how many blocks the write head must still cover before it overwrites the entry.
     * Example: 8,192 blocks, head at 5,000, same-cycle entry at block 100: 8192 - 5000 + 100 =
     * 3,292, beyond a 2,048-block window, so no relocation. An entry within the window with 6 hits
     * earns min(6 / 3, 10) * 50 = 100 average sizes; at a 2,000-byte average it moves while 1,562
     * blocks or fewer away.
     */
    protected boolean shouldRelocate(CacheObject object) {
        if (fifo)
            return false;
        int distance;
        if (object.cycle == header.cycle) {
            distance = header.totalBlocks - header.currentBlock + object.blockIndex;
        } else {
            distance = object.blockIndex - header.currentBlock;
        }
        if (distance > relocateWindow) {
            return false;
        }
        // Fewer than 3 hits give a factor of 0, so such entries are not relocated.
        int distanceFactor = object.hits / sizeDivisor;
        if (distanceFactor > maxRelocateCount) {
            distanceFactor = maxRelocateCount;
        }
        distanceFactor *= relocateFactor;
        distanceFactor = (int) (distanceFactor * (totalBytes / (float) objectCount));
        int objectDistance = distance * CacheInfo.BLOCK_SIZE;
        return objectDistance < distanceFactor;
    }

    /**
     * Lists the live categories stored under key's hash, removing expired entries on the way, and
     * returns null when none remain. Walking from the last position down keeps removeAt from
     * shifting entries not yet visited. SparseArray keeps keys sorted, so categories come out from
     * largest to smallest, and those of another key with the same hashCode are listed too.
     */
    public int[] getCategories(String key) {
        int[] ret = null;
        try {
            lock.writeLock().lock();
            if (closed)
                ;
            else {
                final int hash = key.hashCode();
                SparseArray<CacheObject> objs = objectIndex.get(hash);
                if (objs == null)
                    ;
                else {
                    int num = objs.size();
                    if (num == 0) {
                        objectIndex.remove(hash);
                    } else {
                        List<Integer> categorys = new ArrayList<Integer>();
                        for (int i = 1; i <= num; ++i) {
                            CacheObject object = objs.valueAt(num - i);
                            if (isExpired(object)) {
                                objs.removeAt(num - i);
                            } else {
                                categorys.add(object.category);
                            }
                        }
                        if (objs.size() == 0) {
                            objectIndex.remove(hash);
                        }
                        if (categorys.size() == 0)
                            ;
                        else {
                            ret = new int[categorys.size()];
                            int i = 0;
                            for (Integer index : categorys) {
                                ret[i++] = index;
                            }
                        }
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
        return ret;
    }

    /**
     * Reports whether an entry is mapped for the key's hash and category; unlike get it neither
     * consults isExpired nor reads the file.
     */
    public boolean contains(String key, int category) {
        try {
            lock.writeLock().lock();
            if (closed)
                return false;
            final int hash = key.hashCode();
            SparseArray<CacheObject> objs = objectIndex.get(hash);
            if (objs == null)
                return false;
            int num = objs.size();
            if (num == 0) {
                objectIndex.remove(hash);
                return false;
            } else {
                if (objs.get(category) != null) {
                    return true;
                }
                return false;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * An entry is live while the write head has not reached it again. Same cycle: it must lie
     * before the head. Previous cycle: it must lie at or past the head, or within the 11 blocks
     * reserved for the pending index, which stay unwritten until that index is flushed. Example:
     * cycle 4, pending index at 2,989, head at 3,000: a cycle-3 entry at block 2,995 is live, one
     * at 2,000 is not.
     */
    private boolean isExpired(CacheObject object) {
        if (object == null || object.size == 0) {
            return true;
        }
        boolean expired = true;
        if (object.cycle == header.cycle) {
            if (object.blockIndex < header.currentBlock) {
                expired = false;
            }
        } else if (object.cycle + 1 == header.cycle) {
            if (object.blockIndex >= header.currentBlock) {
                expired = false;
            }
            if (object.blockIndex >= header.startBlock && object.blockIndex < header.startBlock + CacheInfo.TOTAL_INDEX_BLOCKS) {
                expired = false;
            }
        }
        return expired;
    }

    /**
     * Sweeps the whole map, collecting positions from the highest down so each removeAt leaves the
     * positions still to remove in place, then drops hash slots left empty. rotateBlocks calls it
     * just before a wrap.
     */
    private void removeExpired() {
        int num = objectIndex.size();
        List<Integer> needRemoveO = new ArrayList<Integer>(1024);
        List<Integer> needRemoveC = new ArrayList<Integer>(5);
        for (int i = 1; i <= num; ++i) {
            SparseArray<CacheObject> objs = objectIndex.valueAt(num - i);
            int subNum = objs.size();
            for (int j = 1; j <= subNum; ++j) {
                CacheObject object = objs.valueAt(subNum - j);
                if (isExpired(object)) {
                    needRemoveC.add(subNum - j);
                }
            }
            for (Integer index : needRemoveC) {
                objs.removeAt(index);
            }
            needRemoveC.clear();
            if (objs.size() == 0) {
                needRemoveO.add(num - i);
            }
        }
        for (Integer index : needRemoveO) {
            objectIndex.removeAt(index);
        }
    }

    /**
     * Flushes the pending index if it holds at least one entry: writes it at startBlock with
     * nextIndex set to the write head, then reserves the 11 blocks at the head for the next index.
     * If the head has reached the end, or continuous is set, it wraps. It returns false only when
     * the flush write fails.
     */
    private boolean rotateBlocks(boolean continuous) {
        int start = blockBuffer.position();
        if (start >= (ObjectIndex.indexSize + CacheObject.entrySize)) {
            blockBuffer.position(0);
            ObjectIndex index = new ObjectIndex();
            index.nextIndex = header.currentBlock;
            // Example: a full index ends at position 1,408, giving 1408 / 22 - 1 = 63 entries.
            index.count = (byte) (start / CacheObject.entrySize - 1);
            index.cycle = header.cycle;
            index.prevIndex = header.prevBlock;
            ObjectIndex.write(blockBuffer, index);
            try {
                // Only the used part of the region is written; the bytes after the last entry keep
                // what was there.
                channel.write(ByteBuffer.wrap(blockBuffer.array(), 0, start), header.startBlock * CacheInfo.BLOCK_SIZE);
                header.prevBlock = header.startBlock;
                header.startBlock = header.currentBlock;
                header.currentBlock += CacheInfo.TOTAL_INDEX_BLOCKS;
                blockBuffer.position(ObjectIndex.indexSize);
            } catch (IOException e) {
                Log.e("ChocolateCache", "write file info failed: " + e.getMessage());
                // Restoring the position keeps the buffered entries for a later flush.
                blockBuffer.position(start);
                return false;
            }
        }
        // A wrap sweeps expired entries, bumps the cycle and restarts with the pending index at
        // block 1 and the head at block 12, so previous-cycle entries at or past the head stay
        // live.
        if (header.currentBlock >= header.totalBlocks || continuous) {
            removeExpired();
            ByteBuffer buffer = bufferPool.acquire();
            // prevBlock is left at the last flushed index, so the empty index below and the first
            // index later flushed at block 1 both record it as prevIndex, which loadFile uses to
            // reach the previous cycle.
            header.startBlock = 1;
            header.currentBlock = CacheInfo.TOTAL_INDEX_BLOCKS + 1;
            ++header.cycle;
            CacheInfo.write(buffer, header);
            buffer.position(CacheInfo.BLOCK_SIZE);
            ObjectIndex index = new ObjectIndex();
            index.nextIndex = 1;
            index.count = 0;
            index.cycle = header.cycle;
            index.prevIndex = header.prevBlock;
            ObjectIndex.write(buffer, index);
            try {
                // File info and the new empty index go out in one call from offset 0: block 0,
                // then the 22-byte index header at block 1.
                channel.write(ByteBuffer.wrap(buffer.array(), 0, buffer.position()), 0);
            } catch (IOException e) {
                Log.e("ChocolateCache", "write file info failed: " + e.getMessage());
            }
            bufferPool.release(buffer);
        }
        return true;
    }

    /**
     * Adds the entry to the pending index and then to the map. A rewrite of the same hash and
     * category keeps the old hit count, so relocated entries do not start over. When no room
     * remains for another 22-byte entry the index is flushed; if that fails the entry is taken
     * back out of blockBuffer and false is returned.
     */
    private boolean appendObject(CacheObject object) {
        SparseArray<CacheObject> objs = objectIndex.get(object.keyHash);
        if (objs != null) {
            CacheObject old = objs.get(object.category);
            if (old != null)
                object.hits = old.hits;
        }
        int prevPos = blockBuffer.position();
        CacheObject.write(blockBuffer, object);
        if ((blockBuffer.position() + CacheObject.entrySize) > blockBuffer.capacity()) {
            if (!rotateBlocks(false)) {
                blockBuffer.position(prevPos);
                return false;
            }
        }
        addToIndex(object, true, null);
        return true;
    }

    /**
     * Appends one object at the write head: header, key, value and description back to back,
     * padded to whole blocks. The key must be at most 1024 bytes, the description at most 32767
     * (its length is stored as a short) and value plus description at most 5 MiB. An empty value
     * is refused because size 0 marks an entry as absent in isExpired and addToIndex.
     */
    private boolean write(String key, int category, byte[] value, byte[] description, boolean isRelocate) {
        if (key == null || value == null) {
            return false;
        }
        // The short cast wraps a description longer than 32,767 bytes; the explicit check below
        // refuses such a description.
        short descriptionLength = 0;
        if (description != null) {
            descriptionLength = (short) description.length;
        }
        // The header starts with cycle 0; the real cycle is set after any wrap below.
        ObjectHeader objectHeader = new ObjectHeader((byte) 0, value.length, descriptionLength, key, category);
        if (objectHeader.keyLength > CacheInfo.MAX_KEY_LEN
                || (value.length + descriptionLength) > CacheInfo.MAX_VALUE_LEN || value.length == 0
                || (description != null && description.length > Short.MAX_VALUE)) {
            Log.w("ChocolateCache", "key need less than " + CacheInfo.MAX_KEY_LEN + "byte; value need less than " + CacheInfo.MAX_VALUE_LEN + " byte;");
            Log.w("ChocolateCache", "key is " + key + "value length is " + value.length);
            return false;
        }
        try {
            lock.writeLock().lock();
            if (closed)
                return false;
            // Runs before any block math, so a deleted file is rebuilt first.
            recoverIfDeleted();
            long startAt = System.nanoTime();
            int len = objectHeader.keyLength + ObjectHeader.headerSize + objectHeader.valueLength + descriptionLength;
            // block aligned
            int blocksUsed = (len + CacheInfo.BLOCK_SIZE - 1) / CacheInfo.BLOCK_SIZE;
            if (!file.exists())
                return false;
            // getAvailableBytes needs API 18; older versions multiply free blocks by block size as
            // a long so the product does not overflow an int.
            StatFs sfs = new StatFs(file.getAbsolutePath());
            long availableSpace;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSpace = sfs.getAvailableBytes();
            } else {
                availableSpace = sfs.getAvailableBlocks() * ((long) sfs.getBlockSize());
            }
            // Wraps when the object would run past the last block or the disk lacks room, so the
            // object overwrites blocks already in the file instead of extending it. Example: 8,192
            // blocks, head at 8,190, a 3-block object: 8,193 exceeds the end, the pending index is
            // flushed, the cache wraps and the object lands at block 12.
            if ((header.currentBlock + blocksUsed) > header.totalBlocks || availableSpace < (blocksUsed * CacheInfo.BLOCK_SIZE)) {
                if (!rotateBlocks(true)) {
                    return false;
                }
            }
            objectHeader.cycle = header.cycle;
            // The entry records the block the data starts at, before the head moves.
            CacheObject object = ObjectHeader.createObject(objectHeader, header.currentBlock);
            ByteBuffer buffer = bufferPool.acquire();
            try {
                headerBuffer.position(0);
                ObjectHeader.write(headerBuffer, objectHeader);
                headerBuffer.position(0);
                // The key is encoded into the pooled 1,024-byte buffer; the length check above
                // keeps it within that size.
                ByteBuffer keyBuf = ByteBuffer.wrap(buffer.array(), 0, objectHeader.keyLength);
                ObjectHeader.writeKey(keyBuf, objectHeader);
                keyBuf.position(0);
                ByteBuffer[] dataStruct;
                if (description != null) {
                    dataStruct = new ByteBuffer[]{headerBuffer, keyBuf, ByteBuffer.wrap(value), ByteBuffer.wrap(description)};
                } else {
                    dataStruct = new ByteBuffer[]{headerBuffer, keyBuf, ByteBuffer.wrap(value)};
                }

                // The gathering write starts at the channel position, so it is set first; the
                // buffers go out as header, key, value, description.
                channel.position(header.currentBlock * CacheInfo.BLOCK_SIZE);
                channel.write(dataStruct);

                header.currentBlock += blocksUsed;

                // The head moves before appendObject because a flush inside it records the head as
                // the next index position; if the entry cannot be indexed the head moves back and
                // those blocks are reused.
                if (appendObject(object)) {
                    // Rewrites made by get skip write statistics, since get records its own read
                    // timing.
                    if (statistics != null && !isRelocate) {
                        long finishAt = System.nanoTime();
                        finishAt = (finishAt - startAt) / 1000000;
                        statistics.writePerformace(finishAt, object.size);
                    }
                    return true;
                } else {
                    header.currentBlock -= blocksUsed;
                }
            } catch (IOException e) {
                Log.e("ChocolateCache", "write data failed: " + e.getMessage());
            } finally {
                bufferPool.release(buffer);
            }
            return false;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Stores value and description under key and category, returning false for invalid sizes, a
     * closed cache or a failed write. A later put for the same key and category supersedes the
     * earlier entry in the map; the old bytes stay on disk until the head overwrites them.
     */
    public boolean put(String key, int category, byte[] value,
                       byte[] description) {
        return write(key, category, value, description, false);
    }

    /**
     * One 22-byte index entry (4+1+1+4+4+4+4 bytes in write order), also used as the map value.
     * size is value length plus description length; 0 marks the entry as expired.
     */
    static class CacheObject {
        public int blockIndex;
        public byte cycle;
        public byte hits;
        public int keyHash;
        public int size;
        public int category;
        public int reserved = 0;

        static final int entrySize = 22;

        /**
         * Saturates at 127 so the byte count does not wrap to negative.
         */
        public byte incrementHits() {
            if (hits < Byte.MAX_VALUE) {
                ++hits;
            }
            return hits;
        }

        public static void write(ByteBuffer buffer, CacheObject object) {
            if (object == null || buffer == null) {
                return;
            }
            buffer.putInt(object.blockIndex);
            buffer.put(object.cycle);
            buffer.put(object.hits);
            buffer.putInt(object.keyHash);
            buffer.putInt(object.size);
            buffer.putInt(object.category);
            buffer.putInt(object.reserved);
        }

        /**
         * Reads the fields in the order write puts them; consecutive calls walk an index's
         * entries.
         */
        public static CacheObject read(ByteBuffer buffer) {
            CacheObject object = null;
            if (buffer == null) {
                return null;
            }
            object = new CacheObject();
            object.blockIndex = buffer.getInt();
            object.cycle = buffer.get();
            object.hits = buffer.get();
            object.keyHash = buffer.getInt();
            object.size = buffer.getInt();
            object.category = buffer.getInt();
            object.reserved = buffer.getInt();
            return object;
        }
    }

    /**
     * Header of an 11-block index region: 22 bytes (4+1+1+4+4+8), followed by its entries.
     * prevIndex and nextIndex chain the regions of one cycle; nextIndex is where the next region
     * goes, right after the last object this one lists.
     */
    static class ObjectIndex {
        public byte cycle;
        public byte count;
        public int prevIndex;
        public int nextIndex;
        public int magic = MAGIC_DEFAULT;
        public long reserved = 0;

        static final int MAGIC_DEFAULT = 0x19861103;
        /**
         * 11 * 128 = 1,408 bytes, the capacity of blockBuffer.
         */
        static final int size = CacheInfo.TOTAL_INDEX_BLOCKS * CacheInfo.BLOCK_SIZE;
        static final int indexSize = 22;

        public static void write(ByteBuffer buffer, ObjectIndex object) {
            if (object == null || buffer == null) {
                return;
            }
            buffer.putInt(object.magic);
            buffer.put(object.cycle);
            buffer.put(object.count);
            buffer.putInt(object.prevIndex);
            buffer.putInt(object.nextIndex);
            buffer.putLong(object.reserved);
        }

        /**
         * A wrong magic yields null without reading further; the magic is what tells an index
         * region from object data during loadFile's walk.
         */
        public static ObjectIndex read(ByteBuffer buffer) {
            ObjectIndex object = null;
            object = new ObjectIndex();
            object.magic = buffer.getInt();
            if (object.magic != MAGIC_DEFAULT) {
                object = null;
            } else {
                object.cycle = buffer.get();
                object.count = buffer.get();
                object.prevIndex = buffer.getInt();
                object.nextIndex = buffer.getInt();
                object.reserved = buffer.getLong();
            }
            return object;
        }
    }

    /**
     * File info in block 0, 13 bytes on disk (magic, totalBlocks, cycle, blockSize), and also the
     * live write state, whose startBlock, prevBlock and currentBlock exist only in memory.
     */
    static class CacheInfo {
        private int magic = MAGIC_DEFAULT;
        private int startBlock;
        private int prevBlock;
        private int totalBlocks;
        private int currentBlock;
        private byte cycle;
        private int blockSize;

        /**
         * MIN_SIZE is 1 MiB (8,192 blocks) and MAX_SIZE 1 GiB (8,388,608 blocks); at the maximum,
         * a block index times BLOCK_SIZE is 2^30 and still fits in an int.
         */
        static final int MAX_SIZE = 1024 * 1024 * 1024;
        static final int MIN_SIZE = 1024 * 1024;
        static final int MAX_VALUE_LEN = 5 * 1024 * 1024;
        static final int MAX_KEY_LEN = 1024;
        static final int MAGIC_DEFAULT = 0x19820626;
        static final int BLOCK_SIZE = 128;
        static final int TOTAL_INDEX_BLOCKS = 11;

        public static void write(ByteBuffer buffer, CacheInfo object) {
            if (object == null || buffer == null) {
                return;
            }
            buffer.putInt(object.magic);
            buffer.putInt(object.totalBlocks);
            buffer.put(object.cycle);
            buffer.putInt(object.blockSize);
        }

        public static CacheInfo read(ByteBuffer buffer) {
            CacheInfo object = null;
            if (buffer == null) {
                return null;
            }
            object = new CacheInfo();
            object.magic = buffer.getInt();
            object.totalBlocks = buffer.getInt();
            object.cycle = buffer.get();
            object.blockSize = buffer.getInt();
            return object;
        }

        /**
         * Copies all fields but magic and prevBlock.
         */
        static void copyTo(CacheInfo src, CacheInfo dest) {
            dest.startBlock = src.startBlock;
            dest.totalBlocks = src.totalBlocks;
            dest.currentBlock = src.currentBlock;
            dest.cycle = src.cycle;
            dest.blockSize = src.blockSize;
        }
    }

    /**
     * The 25-byte header (4+1+4+2+4+2+8) at the start of each object's first block, followed by
     * the key bytes; the key string itself lives only in memory.
     */
    static class ObjectHeader {
        public int magic = MAGIC_DEFAULT;
        public long timestamp;
        public String key;
        public short keyLength;
        public byte cycle;
        public int valueLength;
        public short descLength;
        public int category;

        static final int MAGIC_DEFAULT = 0x20120718;
        static final int headerSize = 25;

        /**
         * keyLength counts the key's bytes in the platform default charset, the same encoding
         * writeKey and keyBytes use, cast to short.
         */
        public ObjectHeader(byte cycle, int valueLength, short descLength, String key, int category) {
            this.key = key;
            if (this.key != null) {
                keyLength = (short) this.key.getBytes().length;
            }
            this.cycle = cycle;
            this.valueLength = valueLength;
            this.descLength = descLength;
            this.category = category;
        }

        /**
         * Builds the map entry for an object starting at block; key must already be set, because
         * its hashCode becomes keyHash.
         */
        public static CacheObject createObject(ObjectHeader objectHeader, int block) {
            CacheObject object = null;
            if (objectHeader == null) {
                return null;
            }
            object = new CacheObject();
            object.size = objectHeader.valueLength + objectHeader.descLength;
            object.cycle = objectHeader.cycle;
            object.keyHash = objectHeader.key.hashCode();
            object.blockIndex = block;
            object.category = objectHeader.category;
            return object;
        }

        /**
         * This field order defines the on-disk header, and read must follow it.
         */
        public static void write(ByteBuffer buffer, ObjectHeader object) {
            if (object == null || buffer == null) {
                return;
            }
            buffer.putInt(object.magic);
            buffer.put(object.cycle);
            buffer.putInt(object.valueLength);
            buffer.putShort(object.descLength);
            buffer.putInt(object.category);
            buffer.putShort(object.keyLength);
            buffer.putLong(object.timestamp);
        }

        public static void writeKey(ByteBuffer buffer, ObjectHeader object) {
            if (object == null || buffer == null) {
                return;
            }
            // The buffer must hold exactly keyLength bytes, as the wrap in write provides.
            buffer.put(object.key.getBytes());
        }

        /**
         * Relies on Java evaluating arguments from left to right, so cycle, valueLength,
         * descLength and category are read in the order write puts them.
         */
        public static ObjectHeader read(ByteBuffer buffer) {
            ObjectHeader object = null;
            if (buffer == null) {
                return object;
            }
            int magic = buffer.getInt();
            if (magic == MAGIC_DEFAULT) {
                object = new ObjectHeader(buffer.get(), buffer.getInt(), buffer.getShort(), null, buffer.getInt());
                object.keyLength = buffer.getShort();
                object.timestamp = buffer.getLong();
            }
            return object;
        }

        /**
         * Decodes keyLen bytes with the default charset from index 0 of the buffer's backing
         * array, whatever the buffer's position.
         */
        public static void readKey(ByteBuffer buffer, int keyLen, ObjectHeader object) {
            if (object != null) {
                object.key = new String(buffer.array(), 0, keyLen);
            }
        }

        /**
         * Uses the same encoding as keyLength, which get compares against.
         */
        public static byte[] keyBytes(String key) {
            return key.getBytes();
        }
    }

    /**
     * A stack of 1,024-byte heap buffers, guarded by the list's own monitor. acquire hands back
     * the most recently released buffer with position 0, or allocates a new one; release keeps at
     * most five and lets any extra go.
     */
    static class BufferPool {
        private final int maxSize = 5;
        private List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();

        public ByteBuffer acquire() {
            synchronized (buffers) {
                ByteBuffer buffer;
                int size = buffers.size();
                if (size > 0) {
                    buffer = buffers.get(size - 1);
                    buffers.remove(size - 1);
                    buffer.position(0);
                } else {
                    buffer = ByteBuffer.allocate(CacheInfo.MAX_KEY_LEN);
                }
                return buffer;
            }
        }

        public void release(ByteBuffer buffer) {
            if (buffer != null) {
                synchronized (buffers) {
                    if (buffers.size() < maxSize) {
                        buffers.add(buffer);
                    }
                }
            }
        }

        public void clear() {
            synchronized (buffers) {
                buffers.clear();
            }
        }
    }

    /**
     * value and description are fresh arrays for the caller; description is empty, not null, when
     * none was stored. accessCount is the hit count after this read, at most 127.
     */
    public class CacheResult {
        public byte[] value;
        public byte[] description;
        public byte accessCount;
    }
}
