/*
 * Turns a department-user list into one JSON string for a greenDAO entity column and back again.
 * Lists go out through JsonUtil.toJson and return through JsonUtil.fromJson, with a TypeToken that
 * keeps the element type.
 */
package com.calvimex.cochat.db.converter;

import android.text.TextUtils;

import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.cochat.bean.CompanyStructureBean;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司组织架构部门list和字符串转换器
 */
public class CompanyDepartment2StringConverter
        implements PropertyConverter<List<CompanyStructureBean.DepartUsersBean>, String> {
  /** 转换为数据库字符串 */
  @Override
  public String convertToDatabaseValue(
          // 部门列表
          List<CompanyStructureBean.DepartUsersBean> listOfDepartments
  ) {
    String res = "";

    // Null and empty lists both store "". After a round trip, a null list therefore comes back as
    // an empty ArrayList.
    if (listOfDepartments == null || listOfDepartments.isEmpty()) {
      return res;
    }

    res = JsonUtil.toJson(listOfDepartments);

    return res;
  }

  /** 转换为实例属性 */
  @Override
  public List<CompanyStructureBean.DepartUsersBean> convertToEntityProperty(
          String departmentsJason
  ) {
    List<CompanyStructureBean.DepartUsersBean> res = new ArrayList<>();

    if (TextUtils.isEmpty(departmentsJason)) {
      return res;
    }

    // 将字符串转换为对应的类型
    Type tList = new TypeToken<List<CompanyStructureBean.DepartUsersBean>>(){}.getType();
    // The anonymous TypeToken subclass keeps the generic element type that erasure would drop, so
    // the JSON is read into DepartUsersBean elements.
    res = (List<CompanyStructureBean.DepartUsersBean>) JsonUtil.fromJson(
            departmentsJason,
            tList
    );

    return res;
  }
}
