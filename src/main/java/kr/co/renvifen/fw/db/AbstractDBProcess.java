package kr.co.renvifen.fw.db;

/**
 * INSERT, UPDATE, SELECT, DELETE 문을 처리하기 위한 클래스
 */
public abstract class AbstractDBProcess {

}
