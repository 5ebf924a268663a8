/*
 * Holds the display settings of one chart axis: grid line style and color, tick mark types,
 * optional custom minimum, maximum and unit formulas, label format and text attributes, and an
 * optional title. dealFormula passes each formula that is in effect to a FormulaProcessor. clone
 * starts from a shallow copy and then replaces each non-null reference member with its own clone.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.TextAttr;
import com.fr.stable.FCloneable;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

/**
 * 绘制坐标轴刻度/网格等信息
 */
public class AxisData implements Serializable, FCloneable {
	private static final long serialVersionUID = 5139415247239018955L;

	//对于该分区位置的自定义网线线型. 0:无网线 1:实线 2：点（点横杠线）
	//3-虚线 4-矢量的实线 5--矢量的虚线
	public int mainGridStyle = 0;

	//网线颜色，此处一套为主刻度，一套为主刻度
	public Color mainGridColor = null;

	//有无刻度线 0:不现实刻度线
	public int tickMarkType = 2;
	//有无刻度线 0:不现实刻度线
	public int secTickMarkType = 0;


	//最小值:是否自定义(自定义:true,自动：false)
	public boolean isCustomMinValue = false;
	//自定义最小值
	public BaseFormula minValue = BaseFormula.createFormulaBuilder().build("0");

	//最大值:是否自定义(自定义:true,自动：false)
	public boolean isCustomMaxValue = false;
	//自定义最大值
	public BaseFormula maxValue = BaseFormula.createFormulaBuilder().build("0");

	//主单位:是否自定义
	public boolean isCustomMainUnit = false;
	//主单位
	public BaseFormula mainUnit        = BaseFormula.createFormulaBuilder().build("0");

	//次单位:是否自定义
	public boolean isCustomSecUnit = false;
	//次单位
	public BaseFormula secUnit        = BaseFormula.createFormulaBuilder().build("0");


	//标签的格式
	public Format format;
	//自定义label间隔
	public BaseFormula labelIntervalNumber = BaseFormula.createFormulaBuilder().build("0");

	//标签的属性
	public boolean isShowAxisLabel      = true;//是否有刻度的标签值
	/**
	 * May be null; dealFormula and clone both check for that before using it.
	 */
	public Title   title;
	public TextAttr textAttr              = new TextAttr();

	//若文本超过坐标轴label允许的最大长度，是否以...表示
	public boolean isLabelWrapShow = false;
	
	public AxisData() {

	}

	/**
	 * Fields not assigned here keep their declared defaults; for example, all four custom flags
	 * stay false and the bound and unit formulas stay built from "0".
	 */
	public AxisData(int mainGridStyle,
                    Color mainGridColor, int secGridStyle, Color secGridColor,
                    int tickMarkType, int secTickMarkType, Title title) {
		this.mainGridStyle = mainGridStyle;
		this.mainGridColor = mainGridColor;
		this.tickMarkType = tickMarkType;
		this.secTickMarkType = secTickMarkType;
		this.title = title;
	}

	/**
	 * 处理公式串
	 * @param processor 公式观察者
	 */
	public void dealFormula(FormulaProcessor processor){
		// The bound and unit formulas are handed over only when their custom flag is set, so an
		// automatic axis leaves its stored formula alone.
		if(isCustomMainUnit && this.mainUnit != null){
			processor.dealWith(this.mainUnit);
		}

		if(isCustomSecUnit && this.secUnit != null){
			processor.dealWith(this.secUnit);
		}

		if(this.title != null){
			title.dealFormula(processor);
		}
		// The label interval has no custom flag, so it is processed whenever it is non-null.
		if(this.labelIntervalNumber != null){
			processor.dealWith(this.labelIntervalNumber);
		}
		
		if(isCustomMaxValue && this.maxValue != null){
			processor.dealWith(this.maxValue);
		}
		
		if(isCustomMinValue && this.minValue != null){
			processor.dealWith(this.minValue);
		}
	}
	
	
	/**
	 *
	 * 克隆
	 *
	 */
	public Object clone() throws CloneNotSupportedException { 
		// super.clone shares every reference field with this object, so each non-null one is
		// swapped below for a clone of this object's member.
		AxisData axis=(AxisData)super.clone();
		if(axis.title != null)
			axis.title=(Title)this.title.clone();
		if(axis.textAttr != null)
			axis.textAttr=(TextAttr)this.textAttr.clone();
		if(axis.format != null)
			axis.format=(Format)this.format.clone();
		if(axis.maxValue != null)
			axis.maxValue=this.maxValue.clone();
		if(axis.minValue != null)
			axis.minValue=this.minValue.clone();
		if(axis.labelIntervalNumber != null)
			axis.labelIntervalNumber=this.labelIntervalNumber.clone();
		if(axis.mainUnit != null)
			axis.mainUnit=this.mainUnit.clone();
		if(axis.secUnit != null)
			axis.secUnit=this.secUnit.clone();
		axis.isLabelWrapShow = this.isLabelWrapShow;
		return axis;
	}
	
}
