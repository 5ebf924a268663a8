/*
 * Keeps a workbook as a package of parts, the format named by the .cptx suffix, and maps each base
 * part to a document part object by its schema. The no-argument constructor starts from an empty
 * in-memory package and lets the factory create every base document part. The other constructors
 * open an existing package and load it in two passes: every package part is parsed first, and
 * style and report parts finish reading afterwards. Pictures under /media/ and raw data under
 * /data/ are gathered lazily on first access, and newly added ones take the next free file index.
 * prepareWrite saves every document part in sorted order. Reading and writing both run inside a
 * registered WorkBookContext that is always cleared afterwards.
 */
package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.frpx.document.ContextState;
import com.fr.base.frpx.document.DocumentContextProxy;
import com.fr.base.frpx.document.DocumentPartFactory;
import com.fr.base.frpx.document.PictureDocPart;
import com.fr.base.frpx.document.RawDataPart;
import com.fr.base.frpx.document.base.AbstractDocumentPart;
import com.fr.base.frpx.document.base.DocumentPart;
import com.fr.base.frpx.exception.InvalidWorkBookException;
import com.fr.base.frpx.exception.WorkBookXException;
import com.fr.base.frpx.pack.AbstractFRPackage;
import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.base.frpx.pack.PackageAccess;
import com.fr.base.frpx.pack.PartSummary;
import com.fr.base.frpx.pack.PictureCollection;
import com.fr.base.frpx.pack.ResourceSummary;
import com.fr.base.frpx.schemas.DataSchemas;
import com.fr.base.frpx.schemas.DocumentPartSchemas;
import com.fr.base.frpx.schemas.MediaSchemas;
import com.fr.data.TableDataSource;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.main.docment.AttributeDocPart;
import com.fr.main.docment.BaseDocPart;
import com.fr.main.docment.ExtraDocPart;
import com.fr.main.docment.ParameterDocPart;
import com.fr.main.docment.ReportDocPart;
import com.fr.main.docment.StyleDocPart;
import com.fr.main.docment.TableDataSourcePart;
import com.fr.main.docment.WorkBookSchemas;
import com.fr.main.docment.WorkBookXFactory;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import com.fr.xml.WorkBookContext;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WorkBookX extends AbstractWorkBookX {

	/**
	 * Extension returned by suffix().
	 */
	public static final String SUFFIX = ".cptx";
	/**
	 * Part-name pattern that selects the parts put into the picture collection on first access.
	 */
	private static final Pattern PIC_PATTERN = Pattern.compile("/media/.*?");
    private static final Pattern RAW_PATTERN = Pattern.compile("/data/.*?");

	private PictureCollection pictureCollection;
	/**
	 * Raw-data parts keyed by part name; stays null until loadRawData or addRawData first runs.
	 */
	private Map<String, RawDataPart> embeddedRawDataMaps;
	/**
	 * Holds one document part per schema, so adding a second part with the same schema replaces
	 * the first.
	 */
	private Map<DocumentPartSchemas, AbstractDocumentPart> docParts = new HashMap<DocumentPartSchemas, AbstractDocumentPart>(8);
	/**
	 * Zero means the next raw-data index has not been worked out yet; after that it holds the next
	 * index to hand out.
	 */
	private int rawCurrentIndex = 0;
    /**
     * Style and report parts whose second-phase loadDelay still has to run; filled by parsePart
     * and emptied by onReadContentDelay.
     */
    private List<DocumentPart> waitForDelayRead = new ArrayList<DocumentPart>(2);

	public WorkBookX() {
		// The new package is empty, so the base document parts are created here rather than read.
		super(newPackage());
        onWorkBookCreate();
	}

	public WorkBookX(TemplateReport report){
		this();
		this.addReport(report);
	}

	public WorkBookX(InputStream in) throws IOException {
		this(AbstractFRPackage.open(in));
	}

	public WorkBookX(File file) {
		this(AbstractFRPackage.open(file, PackageAccess.READ_WRITE));
	}

    /**
     * Loading runs inside the constructor, so a malformed package surfaces as an
     * InvalidWorkBookException from the constructor itself.
     */
    public WorkBookX(AbstractFRPackage afrp) {
        super(afrp);
        load();
    }

    public void addDocumentPart(AbstractDocumentPart documentPart) {
        // The map key comes from the reference in the part's summary, so two parts with the same
        // reference overwrite each other.
        DocumentPartSchemas descriptor = WorkBookSchemas.getInstance(documentPart.getPackagePart().getPartSummary().getRef());
        docParts.put(descriptor, documentPart);
	}

	/**
	 * This getter and the ones below look up docParts by a fixed schema and cast the result. The
	 * part stored under a schema must therefore be of the matching class.
	 */
	@Nonnull
	public BaseDocPart getBaseDocPart() {
		return (BaseDocPart)docParts.get(WorkBookSchemas.BASE);
	}

    @Nonnull
	public AttributeDocPart getAttributeDocPart() {
		return (AttributeDocPart)docParts.get(WorkBookSchemas.ATTR);
	}

    @Nonnull
	public ExtraDocPart getExtraDocPart() {
		return (ExtraDocPart)docParts.get(WorkBookSchemas.EXTRA);
	}

	@Nonnull
    public ParameterDocPart getParameterDocPart() {
        return (ParameterDocPart)docParts.get(WorkBookSchemas.PARA);
    }

    @Nonnull
    public TableDataSourcePart getTableDataSourcePart() {
        return (TableDataSourcePart)docParts.get(WorkBookSchemas.TABLE_DATA);
    }

	@Nonnull
    public ReportDocPart getReportDocPart() {
        return (ReportDocPart)docParts.get(WorkBookSchemas.REPORT);
    }

    @Nonnull
    public StyleDocPart getStyleDocPart() {
        return (StyleDocPart) docParts.get(WorkBookSchemas.STYLE);
    }

    /**
     * Parts that do not extend AbstractDocumentPart cannot be stored in docParts, so creation
     * fails with an exception instead of silently skipping a base part.
     */
    private void onWorkBookCreate() {
        for (DocumentPartSchemas schemas : WorkBookSchemas.getBaseDocSchemas()) {
            DocumentPart documentPart = createWorkBookPart(schemas);
            if(!(documentPart instanceof AbstractDocumentPart)) {
                throw new WorkBookXException("create document part: " + schemas.getPath());
            }
            addDocumentPart((AbstractDocumentPart) documentPart);
        }
    }

	private DocumentPart createWorkBookPart(DocumentPartSchemas schemas) {
		return createDocPart(WorkBookXFactory.getInstance(), schemas);
	}

    private DocumentPart createWorkBookPartWithIdx(DocumentPartSchemas schemas, int fileIndex) {
        return createDocPart(WorkBookXFactory.getInstance(), schemas, fileIndex);
    }


    private DocumentPart createWorkBookPartWithIdx(DocumentPartSchemas schemas, int fileIndex, boolean needCheckSame) {
        return createDocPart(WorkBookXFactory.getInstance(), schemas, fileIndex, needCheckSame);
    }

    /**
     * The context is registered before any part is parsed so that parts can reach this workbook
     * while reading. It is cleared in finally, so it does not outlive a failed load.
     */
    @Override
	public void load() {
        try{
            DocumentContextProxy.register(new WorkBookContext(this), ContextState.READ);
            onReadContent();
            onReadContentDelay();
        }finally {
            DocumentContextProxy.getInstance().clear();
        }
	}

    /**
     * Parses every part in the package in the iteration order of the parts map; deferred parts
     * only collect here.
     */
    private void onReadContent() {
        Map<String, AbstractPackagePart> packageParts = pack.getParts();
        for (AbstractPackagePart pt : packageParts.values()) {
            parsePart(WorkBookXFactory.getInstance(), pt);
        }
    }

    /**
     * 读取数据存在依赖性，两个阶段进行读取
     * 1. 跟据主要元素的依赖性进行读取，延迟次要元素的读取
     * 2. 执行次要元素的读取
     */
    private void onReadContentDelay() {
        // Any failure is rethrown with the failing part's name attached. The loop stops at the
        // first failure and leaves the list uncleared.
        for (DocumentPart documentPart : waitForDelayRead) {
            try {
                documentPart.loadDelay();
            } catch (Exception e) {
                throw new InvalidWorkBookException(documentPart.getPackagePart().getPartName(), e);
            }
        }
        // Emptied so that a later load does not run loadDelay on these parts again.
        waitForDelayRead.clear();
    }


    /**
     * The package writes into an in-memory byte buffer, so nothing touches disk until the workbook
     * is written out.
     */
    protected static AbstractFRPackage newPackage(){
		return AbstractFRPackage.create(new ByteArrayOutputStream());
	}


	/**
	 * A part with no descriptor makes the workbook invalid, while a descriptor with no class means
	 * the part gets no document part here. The factory first tries a constructor taking this
	 * workbook and the package part, then falls back to one taking only the package part.
	 */
	private void parsePart(DocumentPartFactory factory, AbstractPackagePart pt) {
		InputStream pis = null;
		try {
			pis = pt.getInputStream();

			PartSummary ps = pt.getPartSummary();
			DocumentPartSchemas descriptor = factory.getDescriptor(ps);
			if (descriptor == null) {
				throw new InvalidWorkBookException("can not parse part");
			}
			Class clazz = descriptor.getClazz();
			if (clazz == null) {
				return;
			}
			DocumentPart documentPart = null;
			try {
				documentPart = factory.createDocumentPart(clazz,
						DocumentPartFactory.PARENT_PART, new Object[] { this,
								pt });
			} catch (NoSuchMethodException e) {
				documentPart = factory.createDocumentPart(clazz,
						DocumentPartFactory.ORPHAN_PART, new Object[] { pt });
			}

			// First-phase load; parts in the deferred list get their second phase once every part
			// has been parsed.
			documentPart.load();
            // 需要延迟读取的元素
            if(documentPart instanceof StyleDocPart) {
                waitForDelayRead.add(documentPart);
            } else if(documentPart instanceof ReportDocPart) {
                waitForDelayRead.add(documentPart);
            }

			// Only parts with a base-schema reference are kept in docParts; other parts are loaded
			// but not stored here.
			if (WorkBookSchemas.isBaseDocSchemas(ps.getRef()) && documentPart instanceof AbstractDocumentPart) {
                addDocumentPart((AbstractDocumentPart) documentPart);
			}

		} catch (Exception e) {
			// Every failure, including the invalid-part exception thrown above, is wrapped again
			// as an InvalidWorkBookException.
			throw new InvalidWorkBookException(e);
		} finally {
			if(pis != null){
				try {
					pis.close();
				} catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			}			
		}
	}

    /**
     * 准备好所有数据
     */
	@Override
	public void prepareWrite() throws IOException {
        // Parts are sorted by their own ordering before saving, so that ordering decides which
        // part saves first. cleanResource runs only if every save succeeded, while clear always
        // runs.
        try{
            DocumentContextProxy.register(new WorkBookContext(this), ContextState.WRITE);
            ArrayList<DocumentPart>documents = new ArrayList<DocumentPart>(docParts.values());
            Collections.sort(documents);
            for (DocumentPart documentPart: documents) {
                documentPart.save();
            }
            DocumentContextProxy.getInstance().cleanResource();
        }finally {
            DocumentContextProxy.getInstance().clear();
        }
	}

    /**
     * Throws instead of returning null when no picture has the given URI.
     */
    @Nonnull
    @Override
    public PictureDocPart getPicture(String picUri){
        PictureDocPart picture = getPictureCollection().getPictureByUri(picUri);
        if (picture==null){
            throw new WorkBookXException("Can not find picture, pic: " + picUri);
        }
        return picture;
    }

    @Nullable
    public PictureCollection getPictureCollection(){
        loadPicture();
        return pictureCollection;
    }

    /**
     * Builds the collection once from every part whose name matches the picture pattern; later
     * calls reuse it even after parts are added.
     */
    private void loadPicture(){
        if(pictureCollection == null){
            List<? extends AbstractPackagePart> list = pack.getPartsByName(PIC_PATTERN);
            pictureCollection = new PictureCollection();
            for(AbstractPackagePart packagePart : list){
                pictureCollection.add(new PictureDocPart(packagePart));
            }
        }
    }

    @Override
    public String addPicture(byte[] bytes, String format) throws IOException {
        // The new part gets the collection's current index plus one, and its media schema is
        // chosen from the format suffix.
        int fileIndex = getPictureCollection().getCurrentIndex() + 1;
        PictureDocPart pictureDocPart = (PictureDocPart)createWorkBookPartWithIdx(MediaSchemas.getInstanceBySuffix(format), fileIndex);
        OutputStream output = pictureDocPart.getPackagePart().getOutputStream();
        output.write(bytes);
        // The stream is closed before the part is added to the collection; the returned key comes
        // from the collection.
        output.close();
        String key = getPictureCollection().add(pictureDocPart);
        return key;
    }

    @Override
    public String addPicture(InputStream inputStream, String format) throws IOException{
        int fileIndex = getPictureCollection().getCurrentIndex() + 1;
        PictureDocPart pictureDocPart = (PictureDocPart)createWorkBookPartWithIdx(MediaSchemas.getInstanceBySuffix(format), fileIndex);
        OutputStream output = pictureDocPart.getPackagePart().getOutputStream();
        IOUtils.copyBinaryTo(inputStream, output);
        output.close();
        String key = getPictureCollection().add(pictureDocPart);
        return key;
    }

    @Override
    public String addPicture(Image image, String format) throws IOException {
        int fileIndex = getPictureCollection().getCurrentIndex() + 1;
        PictureDocPart pictureDocPart = (PictureDocPart)createWorkBookPartWithIdx(MediaSchemas.getInstanceBySuffix(format), fileIndex);
        OutputStream output = pictureDocPart.getPackagePart().getOutputStream();
        // Converts the image to a BufferedImage and encodes it with ImageIO in the requested
        // format name.
        ImageIO.write(CoreGraphHelper.toBufferedImage(image), format, output);
        output.close();
        String key = getPictureCollection().add(pictureDocPart);
        return key;
    }

    @Override
    public void removePicture(String picUri) {
        getPictureCollection().removeByUri(picUri);
    }

    @Nonnull
    @Override
    public RawDataPart getRawDataPart(String rawUri) {
        // Loads the raw-data map if needed and throws when no part has the given name.
        loadRawData();
        RawDataPart rawDataPart = embeddedRawDataMaps.get(rawUri);
        if(rawDataPart == null){
            throw new WorkBookXException("Can not find rawdata, rawdata: " + rawUri);
        }
        return rawDataPart;
    }

    private void loadRawData(){
        if(embeddedRawDataMaps == null){
            List<? extends AbstractPackagePart> list = pack.getPartsByName(RAW_PATTERN);
            embeddedRawDataMaps = new HashMap<String, RawDataPart>(4);
            for(AbstractPackagePart packagePart : list){
                embeddedRawDataMaps.put(packagePart.getPartName(), new RawDataPart(packagePart));
            }
        }
    }

    /**
     * Example: with existing indexes 3 and 7, the first call stores 7, returns 7 and leaves 8, so
     * the caller uses 8. The next call returns 8 and leaves 9, so the caller uses 9. With no raw
     * data the method returns 0 and keeps the field at 0, so every call until it becomes positive
     * scans the map again.
     */
    private int getRawCurrentIndex(){
        loadRawData();
        if ( rawCurrentIndex > 0 ){
            return rawCurrentIndex++;
        }
        int[] refArrs = new int[embeddedRawDataMaps.size()];
        int idx = 0;
        for(RawDataPart rawDataPart : embeddedRawDataMaps.values()){
            Integer indexInt = DataSchemas.RAW_DATA.getFileNameIndex(rawDataPart);
            refArrs[idx++] = indexInt;
        }

        Arrays.sort(refArrs);
        if (refArrs.length == 0){
            return 0;
        }else {
            rawCurrentIndex = refArrs[refArrs.length - 1];
            return rawCurrentIndex++;
        }
    }

    @Override
    public RawDataPart addRawData(byte[] bytes) throws IOException {
        int fileIndex = getRawCurrentIndex() + 1;
        // Passes true for needCheckSame, unlike the picture path.
        RawDataPart rawDataPart = (RawDataPart)createWorkBookPartWithIdx(DataSchemas.RAW_DATA, fileIndex, true);
        OutputStream output = rawDataPart.getPackagePart().getOutputStream();
        output.write(bytes);
        output.close();
        String partName = rawDataPart.getPackagePart().getPartName();
        // The map is normally already loaded by getRawCurrentIndex, so this check only matters if
        // that load left it null.
        if(embeddedRawDataMaps == null){
            embeddedRawDataMaps = new HashMap<String, RawDataPart>(4);
        }
        embeddedRawDataMaps.put(partName, rawDataPart);
        return rawDataPart;
    }

    @Override
    public void removeRawData(String rawUri) {
        // An empty URI is ignored without loading the raw-data map.
        if(StringUtils.isEmpty(rawUri)){
            return;
        }
        loadRawData();
        embeddedRawDataMaps.remove(rawUri);
    }

    /**
     * The argument maps part names to reference counts. Example: given {"/data/a": 2}, part a with
     * a stored count of 1 gets 2, and any part missing from the map or counted 0 is dropped from
     * the map and destroyed. The method does nothing if raw data was never loaded.
     */
    public void gcData(Map<String, Integer> refCountingMap) {
        if(embeddedRawDataMaps == null){
            return;
        }
        Iterator<Map.Entry<String, RawDataPart>> iterator = embeddedRawDataMaps.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, RawDataPart> entry = iterator.next();
            RawDataPart targetRawDataPart = entry.getValue();
            ResourceSummary rscSummary = targetRawDataPart.getResourceSummary();
            String path = rscSummary.getPartName();
            Integer referConunt = refCountingMap.get(path);
            int count = referConunt == null ? 0 : referConunt;
            if (count == 0){
                FineLoggerFactory.getLogger().error("清理了" + path);
                iterator.remove();
                targetRawDataPart.destroy();
            } else if (count != rscSummary.getReferenceCounting()){
                rscSummary.setReferenceCounting(referConunt);
            }
        }

        // Reset so that the next addRawData works out the index again from the parts that remain.
        rawCurrentIndex = 0;
    }

    public String suffix(){
		return SUFFIX;
	}

	/**
	 * Applies the parameter values through the workbook's parameter attribute.
	 */
	public void apply4Parameters(
			Map paraValueMap) {
		WorkBookHelper.apply4Parameters(paraValueMap, getReportParameterAttr());
	}

	public ResultWorkBook execute(Map para, Actor actor) {
		return execute(para, actor, -1);
	}

	/**
	 * Chooses one of three paths. If the actor's book function is unsupported and there is more
	 * than one report, it builds a result book from the parameters alone. If there is more than
	 * one report and no layer report, the actor runs the whole workbook with exeFlag. Otherwise,
	 * for example with a single report, a workbook executor runs without the flag.
	 */
	public ResultWorkBook execute(Map para, Actor actor, int exeFlag) {
		apply4Parameters(para);
		if (!actor.getBookFUNC().isSupport() && getReportCount() > 1) {
			return actor.createResultBook(para);
		}

		// 多报表运行
		if (getReportCount() > 1
				&& !ReportUtils.hasLayerReport4Template(this)) {
			return actor.executeWorkBook(this, para, exeFlag);
		}
		return actor.createWorkBookExecutor(this, para).execute();
	}
	/**
	 * The parameter list comes from the parameter attribute and the table-data list of the
	 * table-data part.
	 */
	public Parameter[] getParameters(){
		Calculator calculator = Calculator.createCalculator();
		calculator.setAttribute(TableDataSource.KEY, this);

		return WorkBookHelper.getParameters(getReportParameterAttr(), getTableDataSourcePart().getTableDataList());
	}

	/**
	 * Each base part is cloned, given the copy as its parent, and registered with the copy's
	 * package. The picture collection and raw-data map are cloned only if already loaded;
	 * otherwise the copy loads them lazily. Raw-data keys are rebuilt from each part's name.
	 */
	public WorkBookX clone() {
        WorkBookX workBookX = (WorkBookX) super.clone();

        workBookX.docParts = new HashMap<DocumentPartSchemas, AbstractDocumentPart>(8);
        AbstractFRPackage rscPackage = workBookX.pack;
        for(AbstractDocumentPart documentPart: docParts.values()) {
            AbstractDocumentPart clone = documentPart.clone();
            clone.setParent(workBookX);
            workBookX.addDocumentPart(clone);
            rscPackage.registerClone(clone.getPackagePart());
        }


        if(pictureCollection != null) {
            workBookX.pictureCollection = pictureCollection.clone();
        }

        if(embeddedRawDataMaps != null) {
            workBookX.embeddedRawDataMaps =new HashMap<String, RawDataPart>(4);
            Collection<RawDataPart> list = embeddedRawDataMaps.values();
            for(RawDataPart rawDataPart : list){
                workBookX.embeddedRawDataMaps.put(rawDataPart.getPackagePart().getPartName(), rawDataPart.clone());
            }
        }

		return workBookX;
	}

	/**
	 * Builds an empty workbook, adds one PNG picture read from a file and writes the package to
	 * another file.
	 */
	public static void main(String[] args) throws IOException {
		WorkBookX x = new WorkBookX();
		x.addPicture(new FileInputStream("/Users/sampleuser/Desktop/WorkBook.png"), "png");
		x.write(new FileOutputStream(new File("/Users/sampleuser/Desktop/abc/1.cptx")));
	}

	/**
	 * Always returns an empty iterator, whatever marks have been added.
	 */
	@Override
	public Iterator<String> getAllMarkName() {
		return Collections.<String>emptySet().iterator();
	}

}
