/*
 * Evaluates arithmetic formulas held as strings whose operands are numbers or ${name} references
 * read from a DataPool registered under the calculator's key. eval strips whitespace, checks
 * bracket totals and reduces brackets innermost first through fresh Calculators, sending SUM(...)
 * groups to sum. parseFunction then splits the flat text into operand and operator lists, which
 * calculatorResult folds with * and / first, then -, then +. sum instead evaluates the flat text
 * once per data row and adds the rows. Each call overwrites both lists and bracketsCount, so one
 * instance handles one evaluation at a time.
 */
package com.taltevo.android.editor.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Operands travel between steps as strings, so every intermediate result is written back into the
 * operand list as text and read again through getValueByKey.
 */
public class Calculator {
    /**
     * 数据池
     */
    private DataPool mDataPool;
    /**
     * 运算符集合
     */
    private List<String> mOperator = new ArrayList<String>();
    /**
     * 值集合
     */
    private List<String> mValueKey = new ArrayList<String>();
    /**
     * Number of bracket pairs still to reduce; hasMatchedBrackets sets it and the two bracket
     * reducers count it down to zero.
     */
    private int bracketsCount;
    /**
     * Every nested Calculator is built with this value, so inner expressions register with the
     * same key; setKey changes it but not the mDataPool already obtained in the constructor.
     */
    private String mKey;

    public Calculator(String key){
        mDataPool = DataPoolHelper.register(key);
        this.mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * Collects the reference names in a formula, for example "${a}+${b.c}*2" gives a and b.c. Each
     * $ is expected to have a later }, and the search resumes just after that }.
     */
    public List<String> subscribe(String fun){
        List<String> subcribeList = new ArrayList<String>();
        int len = fun.length();
        int startIndex = 0;
        while(startIndex < len){
            //只查找key字段，如果存在，提取数据格式每一个key对应多组值
            int beginIndex = fun.indexOf("$", startIndex);
            if(beginIndex < 0) {
                break;
            }
            int endIndex = fun.indexOf("}", beginIndex + 1) + 1;
            String key = fun.substring(beginIndex, endIndex);
            subcribeList.add(this.formatKey(key));
            startIndex = endIndex;
        }
        return subcribeList;
    }

    /**
     * Drops every character whose code is 32 or below, so spaces, tabs and line breaks vanish: "1
     * + 2\n" becomes "1+2".
     */
    public String formatString(String fun){
        char[] charArr = fun.toCharArray();
        StringBuilder builder = new StringBuilder();
        for(int length = charArr.length, i = 0; i < length; ++i) {
            char c = charArr[i];
            if(c > 32) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Same steps as eval, but nested brackets go through bracketsSumCalculator and the flat result
     * is summed over data rows by calculatorSumResult; unequal bracket totals give 0.
     */
    private BigDecimal sum(String fun){
        fun = this.formatString(fun);
        boolean flag = this.hasMatchedBrackets(fun);
        BigDecimal result;
        if(!flag) {
            result = new BigDecimal(0);
        } else {
            if(this.bracketsCount != 0) {
                String result_tmp = this.bracketsSumCalculator(fun);
                this.parseFunction(result_tmp);
            } else {
                this.parseFunction(fun);
            }
            result = this.calculatorSumResult();
        }
        return result;
    }

    /**
     * Reduces one innermost bracket pair per pass until bracketsCount reaches zero. Each inner
     * text is evaluated with sum on a fresh Calculator, and the result's text replaces the
     * brackets. Unlike bracketsCalculator, it never looks for a SUM prefix.
     */
    private String bracketsSumCalculator(String fun){
        int beginIndex = 0;
        int index = beginIndex + 1;
        //bracketsCount为剩余未计算的括号对数，每次计算最内层的一对括号
        while(this.bracketsCount > 0) {
            //beginIndex为左括号的位置，从上一次的位置开始查找，outIndex为对应的右括号
            beginIndex = fun.indexOf(40, beginIndex);
            int outIndex;
            //找到最内侧的左括号与最近的右括号
            while(true) {
                // Moves on to the next ( while that ( still lies before the nearest ), so the
                // search stops on the last ( ahead of the first ), which opens an innermost pair.
                int diedOutIndex = fun.indexOf('(', beginIndex + 1);
                outIndex = fun.indexOf(')', beginIndex + 1);
                if(diedOutIndex == -1 || diedOutIndex != -1 && diedOutIndex > outIndex) {
                    break;
                }
                beginIndex = diedOutIndex;
            }
            int endIndex = outIndex + 1;
            String innerFun = fun.substring(beginIndex + 1, outIndex);
            Calculator calculator = new Calculator(mKey);
            BigDecimal result = calculator.sum(innerFun);
            String leftFun = beginIndex == 0?"":fun.substring(0, beginIndex);
            String rightFun = fun.length() == endIndex?"":fun.substring(endIndex, fun.length());
            fun = leftFun + result + rightFun;
            --this.bracketsCount;
        }
        return fun;
    }

    /**
     * Returns 0 when the counts of ( and ) differ; otherwise it reduces brackets first, so
     * parseFunction only ever sees a flat expression. With no pool entries named by the numbers,
     * "2*(3+4)-1" becomes "2*7-1" and evaluates to 13.
     */
    public BigDecimal eval(String bef){
        String func = this.formatString(bef);
        boolean flag = this.hasMatchedBrackets(func);
        BigDecimal result;
        if(!flag) {
            result = new BigDecimal(0);
        } else {
            if(this.bracketsCount != 0) {
                String result_tmp = this.bracketsCalculator(func);
                this.parseFunction(result_tmp);
            } else {
                this.parseFunction(func);
            }
            result = this.calculatorResult();
        }
        return result;
    }

    /**
     * Evaluates the parsed expression once per data row and adds the row results. The row count is
     * the data size of the first operand the pool reports rows for; if no operand has any, the
     * loop never runs and the sum is 0. In row i an operand with rows is read as name.i, and any
     * other operand is read as itself, so constants repeat in every row. Example: price rows 2,3
     * and qty rows 4,5 in "${price}*${qty}" give 2*4 + 3*5 = 23.
     */
    private BigDecimal calculatorSumResult() {
        int size = 0;
        //取值集合中第一个在数据池中有多组数据的key的数据个数
        Iterator valueKeyIterator = this.mValueKey.iterator();
        while(valueKeyIterator.hasNext()) {
            String valueKey = (String)valueKeyIterator.next();
            size = this.mDataPool.getDataSize(valueKey);
            if(size > 0) {
                break;
            }
        }
        ArrayList _sumList = new ArrayList();
        //  循环数据队列
        for(int i = 0; i < size; ++i) {
            //临时存储运算符
            ArrayList operatorList = new ArrayList();
            // Row-local copies are needed because folding removes entries, and every row must
            // start from the full parsed lists.
            operatorList.addAll(this.mOperator);
            //临时记录未参与计算的值的key
            ArrayList valueKeyList = new ArrayList();
            valueKeyList.addAll(this.mValueKey);
            int index = 0;
            //先计算*/，从左到右
            while(index < operatorList.size() && valueKeyList.size() > 1) {
                //如果key在数据池中不存在，或当key的数据只有一个的时候默认传入值，如果key存在判断数据池该key的所有值，分别进行每个值的计算
                String sign = (String)operatorList.get(index);
                BigDecimal result;
                if("/".equals(sign)) {
                    String leftKey = (String)valueKeyList.remove(index);
                    String rightKey = (String)valueKeyList.remove(index);
                    int leftDataSize = this.mDataPool.getDataSize(leftKey);
                    int rightDataSize = this.mDataPool.getDataSize(rightKey);
                    // Each operand is resolved on its own, as name.i when the pool has rows for it
                    // and as the bare text otherwise, which gives four combinations per operator.
                    if(leftDataSize > 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        // A zero divisor yields 0 instead of throwing; other quotients keep two
                        // decimals rounded half up, so 10/3 gives 3.33.
                        result = right.floatValue() == 0.0F?new BigDecimal(0):left.divide(right, 2, BigDecimal.ROUND_HALF_UP);
                    } else if(leftDataSize == 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        result = right.floatValue() == 0.0F?new BigDecimal(0):left.divide(right, 2, BigDecimal.ROUND_HALF_UP);
                    } else if(leftDataSize > 0 && rightDataSize == 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = right.floatValue() == 0.0F?new BigDecimal(0):left.divide(right, 2, BigDecimal.ROUND_HALF_UP);
                    } else {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = right.floatValue() == 0.0F?new BigDecimal(0):left.divide(right, 2, BigDecimal.ROUND_HALF_UP);
                    }
                    //将计算结果放回运算数集合，参与后续计算
                    valueKeyList.add(index, result.toString());
                    // Removing this operator without advancing index keeps operator k between
                    // operands k and k+1 for the next check.
                    operatorList.remove(index);
                } else if("*".equals(sign)) {
                    String leftKey = (String)valueKeyList.remove(index);
                    String rightKey = (String)valueKeyList.remove(index);
                    int leftDataSize = this.mDataPool.getDataSize(leftKey);
                    int rightDataSize = this.mDataPool.getDataSize(rightKey);
                    if(leftDataSize > 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        result = left.multiply(right);
                    } else if(leftDataSize == 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        result = left.multiply(right);
                    } else if(leftDataSize > 0 && rightDataSize == 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = left.multiply(right);
                    } else {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = left.multiply(right);
                    }
                    valueKeyList.add(index, String.valueOf(result));
                    operatorList.remove(index);
                } else {
                    ++index;
                }
            }
            //   +-
            index = 0;
            //当运算数不只一个时，对优先级相同的运算求最终值
            while(index < operatorList.size() && valueKeyList.size() > 1) {
                // Subtraction is folded before addition. Since each fold takes the operands on
                // either side of its operator, "a+b-c" becomes a+(b-c), which has the same value
                // as the usual left-to-right order.
                String sign = (String)operatorList.get(index);
                BigDecimal result;
                if("-".equals(sign)) {
                    String leftKey = (String)valueKeyList.remove(index);
                    String rightKey = (String)valueKeyList.remove(index);
                    int leftDataSize = this.mDataPool.getDataSize(leftKey);
                    int rightDataSize = this.mDataPool.getDataSize(rightKey);
                    if(leftDataSize > 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        result = left.subtract(right);
                    } else if(leftDataSize == 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        result = left.subtract(right);
                    } else if(leftDataSize > 0 && rightDataSize == 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = left.subtract(right);
                    } else {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = left.subtract(right);
                    }
                    valueKeyList.add(index, String.valueOf(result));
                    operatorList.remove(index);
                } else {
                    ++index;
                }
            }
            index = 0;
            while(index < operatorList.size() && valueKeyList.size() > 1) {
                String sign = (String)operatorList.get(index);
                BigDecimal result;
                if("+".equals(sign)) {
                    String leftKey = (String)valueKeyList.remove(index);
                    String rightKey = (String)valueKeyList.remove(index);
                    int leftDataSize = this.mDataPool.getDataSize(leftKey);
                    int rightDataSize = this.mDataPool.getDataSize(rightKey);
                    if(leftDataSize > 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        result = left.add(right);
                    } else if(leftDataSize == 0 && rightDataSize > 0) {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey + "." + i);
                        result = left.add(right);
                    } else if(leftDataSize > 0 && rightDataSize == 0) {
                        BigDecimal left = this.getValueByKey(leftKey + "." + i);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = left.add(right);
                    } else {
                        BigDecimal left = this.getValueByKey(leftKey);
                        BigDecimal right = this.getValueByKey(rightKey);
                        result = left.add(right);
                    }
                    valueKeyList.add(index, String.valueOf(result));
                    operatorList.remove(index);
                } else {
                    ++index;
                }
            }
            index = 0;
            BigDecimal result;
            // When no operator was folded, for instance for a formula that is a single reference,
            // the last operand is still unresolved and is read for row i here.
            if(valueKeyList.size() == 1) {
                String valueKey = (String)valueKeyList.remove(index);
                int dataSize = this.mDataPool.getDataSize(valueKey);
                if(dataSize > 0) {
                    result = this.getValueByKey(valueKey + "." + i);
                } else {
                    result = this.getValueByKey(valueKey);
                }
                valueKeyList.add(index, String.valueOf(result));
            }
            boolean hasSingleValue = false;
            // The stored text is read once more; getValueByKey parses it as a number when the pool
            // holds no entry under that text.
            if(valueKeyList.size() == 1) {
                hasSingleValue = true;
                result = this.getValueByKey((String)valueKeyList.get(0));
            } else {
                result = new BigDecimal(0);
            }
            _sumList.add(hasSingleValue?result:new BigDecimal(0));
        }
        BigDecimal sum = new BigDecimal(0);
        Iterator sumIterator = _sumList.iterator();
        while(sumIterator.hasNext()) {
            BigDecimal fl = (BigDecimal)sumIterator.next();
            BigDecimal float_tmp;
            if(fl == null) {
                float_tmp = new BigDecimal(0);
            } else {
                float_tmp = fl;
            }
            sum = sum.add(float_tmp);
        }
        return sum;
    }

    /**
     * Compares only the totals of ( and ). After each character, bracketsCount becomes the pair
     * count when the totals are equal and 0 otherwise, and the state after the last character
     * decides. "(a+b)*(c)" gives true and 2, and "(a" gives false and 0. On an empty string the
     * loop never runs, so the method returns true and leaves bracketsCount unchanged.
     */
    private boolean hasMatchedBrackets(String fun){
        char[] charArr = fun.toCharArray();
        boolean result = true;
        int length = charArr.length;
        int leftNum = 0;
        int rightNum = 0;
        for(int i = 0; i < length; ++i) {
            char c = charArr[i];
            //如果存在匹配的括号，记录左括号和右括号个数
            if(40 == c) {
                ++leftNum;
            } else if(41 == c) {
                ++rightNum;
            }
            //左右括号个数相等时括号是相匹配的
            if(leftNum == rightNum) {
                bracketsCount = leftNum;
                result = true;
            } else {
                bracketsCount = 0;
                result = false;
            }
        }
        return result;
    }

    /**
     * Reduces one innermost bracket pair per pass until bracketsCount reaches zero. Each pass
     * evaluates the text between the brackets on a fresh Calculator, using sum when the three
     * characters before ( read SUM in any case and eval otherwise, and splices the result's text
     * in. beginIndex carries over between passes; when no ( lies at or after it, indexOf gives -1
     * and the next search starts again from index 0.
     */
    private String bracketsCalculator(String fun){
        //  每次从上一次左括号的位置开始获取最内层的括号
        int beginIndex = 0;
        int index = beginIndex + 1;
        while(bracketsCount > 0) {
            //得到左括号的位置
            beginIndex = fun.indexOf(40, beginIndex);
            int outIndex;
            int diedIndex;
            while(true) {
                diedIndex = fun.indexOf(40, beginIndex + 1);
                outIndex = fun.indexOf(')', beginIndex + 1);
                if(diedIndex == -1 || diedIndex != -1 && diedIndex > outIndex) {
                    break;
                }
                beginIndex = diedIndex;
            }
            // sumFrom and sumTo frame up to three characters before (, clamped at 0, so a bracket
            // near the start compares a shorter string and is never taken as SUM.
            int sumFrom = beginIndex - "SUM".length();
            if(sumFrom < 0) {
                sumFrom = 0;
            }
            int sumTo = beginIndex < 0?0:beginIndex;
            //判段是否在求和
            boolean is_sum = "SUM".equalsIgnoreCase(fun.substring(sumFrom, sumTo));
            int endIndex = outIndex + 1;
            String fun_tmp = fun.substring(beginIndex + 1, outIndex);
            Calculator calculator = new Calculator(mKey);
            //如果在函数是在求和，执行sum公式
            String leftFun;
            String rightFun;
            if(is_sum) {
                BigDecimal result = calculator.sum(fun_tmp);
                // Cutting at beginIndex - 3 also removes the SUM name, so "1+SUM(${x})" becomes
                // "1+" followed by the sum's digits.
                leftFun = beginIndex == 0?"":fun.substring(0, beginIndex - 3);
                rightFun = fun.length() == endIndex?"":fun.substring(endIndex, fun.length());
                fun = leftFun + result + rightFun;
            } else {
                // Only the value's text remains where the brackets were; it may carry a leading
                // minus or two decimals, such as "-1" or "1.50", and parseFunction reads a leading
                // minus as part of the operand.
                BigDecimal result = calculator.eval(fun_tmp);
                leftFun = beginIndex == 0?"":fun.substring(0, beginIndex);
                rightFun = fun.length() == endIndex?"":fun.substring(endIndex, fun.length());
                fun = leftFun + result + rightFun;
            }
            --bracketsCount;
        }
        return fun;
    }

    /**
     * Splits a flat expression into mValueKey operands and mOperator operators, clearing both
     * first. preIndex marks where the current operand starts, and a +, -, * or / ends the operand
     * only when it is not the operand's first character, so a leading minus stays a sign. For
     * example, "${a}*-2+3" gives operands a, -2, 3 and operators *, +. Each operand passes through
     * formatKey, and digits, letters, dots and commas simply extend it.
     */
    private void parseFunction(String fun) {
        this.mOperator.clear();
        this.mValueKey.clear();
        int preIndex = 0;
        int endIndex = 0;
        char[] charArr = fun.toCharArray();
        int length = charArr.length;
        for(int i = 0; i < length; ++i) {
            char c = charArr[i];
            ++endIndex;
            if(preIndex != endIndex - 1) {
                switch(c) {
                    case '*':
                        //添加运算符
                        this.mOperator.add("*");
                        //添加运算值的KEY
                        this.mValueKey.add(this.formatKey(fun.substring(preIndex, endIndex - 1).trim()));
                        preIndex = endIndex;
                        break;
                    case '+':
                        this.mOperator.add("+");
                        this.mValueKey.add(this.formatKey(fun.substring(preIndex, endIndex - 1).trim()));
                        preIndex = endIndex;
                        break;
                    case ',':
                    case '.':
                    default:
                        // The final operand is added when the last character closes a run of two
                        // or more characters.
                        if(endIndex == charArr.length) {
                            this.mValueKey.add(this.formatKey(fun.substring(preIndex, endIndex).trim()));
                        }
                        break;
                    case '-':
                        this.mOperator.add("-");
                        this.mValueKey.add(this.formatKey(fun.substring(preIndex, endIndex - 1).trim()));
                        preIndex = endIndex;
                        break;
                    case '/':
                        this.mOperator.add("/");
                        this.mValueKey.add(this.formatKey(fun.substring(preIndex, endIndex - 1).trim()));
                        preIndex = endIndex;
                }
            } else if(endIndex == length && length > 1) {
                // A one-character last operand, such as the 3 in "2+3", is added here because its
                // only character is also its first.
                this.mValueKey.add(this.formatKey(fun.substring(preIndex, endIndex).trim()));
            }
        }
        // A single-character expression fails the length > 1 test above, so it is added whole
        // without formatKey.
        if(charArr.length == 1) {
            this.mValueKey.add(fun);
        }
    }

    /**
     * Folds the parsed lists in three left-to-right passes: * and / together, then -, then +. Each
     * fold replaces two operands with the result's text, so the lists are used up. For example,
     * "6/4*2" folds to 1.50 and then to 3.00. Anything other than exactly one remaining operand,
     * such as an empty formula, gives 0.
     */
    private BigDecimal calculatorResult(){
        int index = 0;
        while(index < this.mOperator.size() && this.mValueKey.size() > 1) {
            String sign = this.mOperator.get(index);
            BigDecimal result;
            if("/".equals(sign)) {
                BigDecimal left = this.getValueByKey(this.mValueKey.remove(index));
                BigDecimal right = this.getValueByKey(this.mValueKey.remove(index));
                // Same zero-divisor and two-decimal rule as the row-wise division.
                result = right.floatValue() == 0.0F?new BigDecimal(0):left.divide(right, 2, BigDecimal.ROUND_HALF_UP);
                this.mValueKey.add(index, String.valueOf(result));
                this.mOperator.remove(index);
            } else if("*".equals(sign)) {
                BigDecimal left = this.getValueByKey(this.mValueKey.remove(index));
                BigDecimal right = this.getValueByKey(this.mValueKey.remove(index));
                result = left.multiply(right);
                this.mValueKey.add(index, String.valueOf(result));
                this.mOperator.remove(index);
            } else {
                ++index;
            }
        }
        index = 0;
        BigDecimal result;
        while(index < this.mOperator.size() && this.mValueKey.size() > 1) {
            String sign = this.mOperator.get(index);
            if("-".equals(sign)) {
                result = this.getValueByKey(this.mValueKey.remove(index));
                BigDecimal right = this.getValueByKey(this.mValueKey.remove(index));
                result = result.subtract(right);
                this.mValueKey.add(index, String.valueOf(result));
                this.mOperator.remove(index);
            } else {
                ++index;
            }
        }
        index = 0;
        while(index < this.mOperator.size() && this.mValueKey.size() > 1) {
            String sign = this.mOperator.get(index);
            if("+".equals(sign)) {
                result = this.getValueByKey(this.mValueKey.remove(index));
                BigDecimal right = this.getValueByKey(this.mValueKey.remove(index));
                result = result.add(right);
                this.mValueKey.add(index, String.valueOf(result));
                this.mOperator.remove(index);
            } else {
                ++index;
            }
        }
        result = this.mValueKey.size() == 1?this.getValueByKey(this.mValueKey.get(0)):new BigDecimal(0);
        return result;
    }

    /**
     * Looks the text up in the pool first, then parses it as a decimal, and finally falls back to
     * 0, so an unknown name or malformed number counts as zero instead of failing.
     */
    private BigDecimal getValueByKey(String key){
        BigDecimal result;
        Data data = this.mDataPool.getData(key);
        if(data != null) {
            result = data.getValue();
        } else {
            //不在数据池中时按纯数字解析
            try {
                result = new BigDecimal(key);
            } catch (NumberFormatException e) {
                result = new BigDecimal(0);
            }
        }
        return result;
    }


    /**
     * Turns "${total}" into "total" by cutting the first two characters and the last one; any text
     * not starting with $ is returned unchanged.
     */
    private String formatKey(String key){
        boolean flag = key.startsWith("$");
        return flag?key.substring(2, key.length() - 1):key;
    }

    /**
     * 为公式中带"."的key追加动态选项的位置
     * @param formula
     *   公式
     * @param position
     *   动态选项的位置
     * @return
     *   最新的公式
     */
    public String motifyFormulaPosition(String formula, int position){
        new ArrayList();
        int startIndex = 0;
        while(startIndex < formula.length()) {
            int beginIndex = formula.indexOf("$", startIndex);
            if(beginIndex < 0) {
                break;
            }

            int endIndex = formula.indexOf("}", beginIndex + 1) + 1;
            String key = formula.substring(beginIndex, endIndex);
            // Splitting on a literal dot yields a single part exactly when the name contains no
            // dot.
            String[] keyArr = this.formatKey(key).split("\\.");
            if(keyArr.length == 1) {
                startIndex = endIndex;
                continue;
            }

            // With position 2, "${items.price}*${rate}" becomes "${items.price.2}*${rate}", the
            // same name.row form that calculatorSumResult reads.
            String newKey = this.formatKey(key) + "." + position;
            String leftFun = formula.substring(0, beginIndex);
            String rightFun = formula.substring(endIndex, formula.length());
            formula = leftFun + "${" + newKey + "}" + rightFun;
            // Skips past the lengthened reference: the inserted dot and the digits of position
            // moved its closing } that many characters to the right.
            startIndex = endIndex + String.valueOf(position).length() + 1;
        }
        return formula;
    }
}
