/*
 * Splits the rows of a data column into user-defined groups, one per ConditionGroup. For each row,
 * group tests every condition against that single row and records the row in each matching group.
 * With more set to false, it stops at the first match. Rows that match no condition are then
 * handled according to other. They may be dropped, gathered into one group named otherDisplay, or
 * regrouped by a FunctionGrouper. readXML and writeXML store the options on an Attr element and
 * each condition as a ConditionListGroup element.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户自定义分组，多个ConditionListGroup条件分组
 */

public class CustomGrouper extends RecordGrouper {


    /**
     * Allowed values of other, checked in calculateResultList; any other value adds nothing for
     * unmatched rows.
     */
    public static final int TOGETHER = 0; //另列的作为Others值并入显示
    public static final int DISCARD = 1; //直接抛弃
    public static final int LEAVE = 2; //作为备选项列举出现
    //是否强制显示
    private boolean force = false;
    /**
     * Order matters: results follow this order, and with more set to false an earlier group takes
     * a row before a later one.
     */
    private ConditionGroup[] conditionGroups;
    //多选还是单选？默认多选
    private boolean more = true;
    //other: 未在以上组中列出的情况是否有作为Others值并入显示
    private int other = 0;
    //odisplay：若other为0，则为other取的显示名
    private String otherDisplay = Inter.getLocText("Fine-Engine_Report_Other");

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean count) {
        this.more = count;
    }

    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

    public void setConditionGroups(ConditionGroup[] conditionGroups) {
        this.conditionGroups = conditionGroups;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public String getOtherdisplay() {
        return otherDisplay;
    }

    public void setOdisplay(String odisplay) {
        this.otherDisplay = odisplay;
    }


    /**
     * Example with rows 0, 1 and 2, group A matching rows 0 and 1, and group B matching row 1.
     * With more set to true, A holds 0 and 1, B holds 1, and row 2 is unmatched. With more set to
     * false, B is empty and is left out unless force is set. With other set to TOGETHER, the
     * result is A followed by an Others group holding row 2.
     */
    @Override
    public Group[] group(DataModel dm, int dataColumnIndex, int[] rowIndexes,
                         Calculator cal) {
        //这里加一个自定义分组需要的高级特性
        if (!VT4FR.AdvancedFormula.isSupport()) {
            throw new RegistEditionException(VT4FR.AdvancedFormula);
        }
        //如果是实值，比较固定，直接返回基本的记录分组即可
        if (dataColumnIndex == -1) {
            return super.group(dm, dataColumnIndex, rowIndexes, cal);
        }
        // A null rowIndexes means every row of dm, built from its row count.
        if (rowIndexes == null) {
            try {
                rowIndexes = IntList.range(dm.getRowCount());

            } catch (TableDataException e1) {
                // 数据模型无法取得行数时直接返回空的Group即可
                FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
                return new Group[0];
            }
        }
        // Other negative column indexes, missing groups or an empty row set all give an empty
        // array rather than an exception.
        if (conditionGroups == null || dataColumnIndex < 0 || rowIndexes.length == 0) {
            return new Group[0];
        }

        // displays and obs run parallel to conditionGroups, index by index.
        Object[] displays = new Object[conditionGroups.length];
        IntList[] obs = new IntList[conditionGroups.length];
        for (int i = 0; i < conditionGroups.length; i++) {
            displays[i] = conditionGroups[i].getDisplay();
            obs[i] = new IntList();
        }

        IntList otherIntList = initOtherObjectRowIndex(rowIndexes, dm, dataColumnIndex, cal, obs);

        List resultList = calculateResultList(obs, displays, otherIntList, dm, dataColumnIndex, cal);

        return (Group[]) resultList.toArray(new Group[resultList.size()]);
    }

    private IntList initOtherObjectRowIndex(int[] rowIndexes,
                                            DataModel dm, int dataColumnIndex,
                                            Calculator cal, IntList[] obs) {
        IntList otherIntList = new IntList();
        for (int j = 0; j < rowIndexes.length; j++) {
            int row = rowIndexes[j];
            //多选：一个值可属于多个组，单选，则不可属于多个组
            boolean calculate = false;
            for (int i = 0; i < conditionGroups.length; i++) {
                // The condition is evaluated on a one-row array, so a non-empty result means this
                // row satisfies it.
                int[] extracteds = conditionGroups[i].getCondition().evalTableData(dm, new int[]{row}, dataColumnIndex, cal);
                if (extracteds.length > 0) {
                    obs[i].add(row);
                    calculate = true;
                    if (!more) {
                        break;
                    }
                }
            }
            if (!calculate) {
                otherIntList.add(row);
            }
        }
        return otherIntList;
    }

    private List calculateResultList(IntList[] obs, Object[] displays,
                                     IntList otherIntList, DataModel dm,
                                     int dataColumnIndex, Calculator cal) {
        List resultList = new ArrayList();
        for (int i = 0; i < obs.length; i++) {
            IntList intList = obs[i];
            // force keeps empty groups, so every condition group appears in the result even when
            // no row matched it.
            if (force || intList.size() != 0) {
                resultList.add(new Group(displays[i], intList.toArray()));
            }
        }

        // Unmatched rows add nothing under DISCARD, or when there are none, even with force set.
        if (other == DISCARD || otherIntList.size() <= 0) {
            return resultList;
        }

        switch (other) {
            case TOGETHER:
                resultList.add(new Group(otherDisplay, otherIntList.toArray()));
                break;
            case LEAVE:
                // Unmatched rows are handed to a FunctionGrouper, and each group it returns is
                // appended after the condition groups.
                Group[] otherGroups = ((RecordGrouper) new FunctionGrouper()).group(dm, dataColumnIndex, otherIntList.toArray(), cal);
                for (Group og : otherGroups) {
                    resultList.add(og);
                }
                break;
            default:
        }
        return resultList;
    }

    /**
     * 读取Xml
     *
     * @param reader XML读取接口
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // Missing attributes read as other 0, force false and more false; writeXML writes
                // force and more only when they are true, so a round trip keeps them.
                this.setOther(reader.getAttrAsInt("other", 0));
                String odisplay = reader.getAttrAsString("odisplay", null);
                if (odisplay != null) {
                    // Without odisplay the localized default name stays in place.
                    this.setOdisplay(odisplay);
                }
                this.setForce(reader.getAttrAsBoolean("force", false));
                this.setMore(reader.getAttrAsBoolean("more", false));
            } else if ("ConditionListGroup".equals(tagName)) {
                // Groups are appended in document order by growing the array by one each time;
                // groups already present are not cleared first.
                ConditionGroup cg = new ConditionGroup();
                reader.readXMLObject(cg);
                if (this.conditionGroups == null) {
                    this.conditionGroups = new ConditionGroup[]{cg};
                } else {
                    ConditionGroup[] cgs = this.conditionGroups;
                    this.conditionGroups = new ConditionGroup[cgs.length + 1];
                    System.arraycopy(cgs, 0, this.conditionGroups, 0, cgs.length);
                    this.conditionGroups[cgs.length] = cg;
                }
            }
        }
    }


    /**
     * 写入Xml
     *
     * @param writer Xml输出接口
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr");
        writer.attr("other", other);
        if (other == TOGETHER) {
            // odisplay is written only under TOGETHER and only when it differs from the literal
            // "Others".
            if (!otherDisplay.equals("Others")) {
                writer.attr("odisplay", otherDisplay);
            }
        }
        if (force) {
            writer.attr("force", force);
        }
        if (more) {
            writer.attr("more", more);
        }
        writer.end();
        if (conditionGroups != null) {
            for (int i = 0; i < conditionGroups.length; i++) {
                writer.startTAG("ConditionListGroup");
                conditionGroups[i].writeXML(writer);
                writer.end();
            }
        }

    }


}
