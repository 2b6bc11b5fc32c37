var version='2.7.82.4';
